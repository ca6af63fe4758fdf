/*
 * Carries a key with a list of values and converts it to and from a plain JavaScript object. The
 * implicit ToJs and FromJs only delegate to toJson and fromJson, so generic code such as a
 * round-trip helper goes through the same two methods.
 */
package solbenor.com.quamevex.monitordata.data

import com.iteration3.solbenor.{ToJs, FromJs}

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.JSExport

case class Tag(@JSExport key: String, valueList: List[String] = List[String]()) {
  /**
   * Exported under the field's own name, so JavaScript sees valueList as an array rather than a
   * Scala List.
   */
  @JSExport("valueList")
  def valueListJS = valueList.toJSArray

  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("key")(key)
    // Stores a JS array rather than the Scala List, so fromJson can read it back as js.Array.
    ret.updateDynamic("valueList")(valueListJS)
    ret
  }

  /**
   * Nulls are checked because fromJson passes a null key straight through.
   */
  override def toString(): String =
    "Tag(" +
      (if (key == null) "key=null" else "key=" + key.toString) +
      "," +
      (if (valueList == null) "valueList=null" else "valueList=" + valueList.toString) +
      ")"
}

object Tag {
  implicit val toJs = new ToJs[Tag] {
    def toJs(t: Tag): js.Dynamic = t.toJson
  }

  implicit val fromJs = new FromJs[Tag] {
    def fromJs(js1: js.Dynamic): Tag = Tag.fromJson(js1)
  }

  /**
   * A null or missing valueList reads as an empty list, matching the constructor default. The key
   * is taken as it is.
   */
  def fromJson(json: js.Dynamic): Tag = Tag(json.selectDynamic("key").asInstanceOf[String],
    if (json.selectDynamic("valueList")!=null && !js.isUndefined(json.selectDynamic("valueList")))
      json.selectDynamic("valueList").asInstanceOf[js.Array[String]].toList
    else
      List[String]()
  )
}
