// Stand-in for the framework "Smile": request parameters as JSON.
package com.iteration3.smile.utils

import play.api.libs.json._

object MapUtil {
  def toJson(data: Map[String, Any]): JsValue = JsObject(data.mapValues {
    case b: Boolean => JsBoolean(b)
    case n: Int => JsNumber(n)
    case n: Long => JsNumber(n)
    case n: Double => JsNumber(n)
    case v => JsString(v.toString)
  }.toSeq)
}
