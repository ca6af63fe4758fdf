/*
 * Holds a key and a list of string values and converts it to and from a plain JS object with the
 * fields key and valueList. The companion's implicit ToJs and FromJs instances only forward to
 * toJson and fromJson.
 */
package solbenor.com.quamevex.browserdata.data

import com.iteration3.solbenor.{FromJs, ToJs}

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.JSExport

@JSExport
case class FlowTag(@(JSExport @field) key: String, valueList: List[String] = Nil) {
  /**
   * Builds a JS array from the list on each call, so JS code reading valueList gets an array
   * rather than a Scala List.
   */
  @JSExport("valueList")
  def valueListJS: js.Array[String] = valueList.toJSArray

  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.key = key
    ret.valueList = valueListJS
    ret
  }

  override def toString(): String =
    "FlowTag(" +
      (if (key == null) "key=null" else "key=" + key.toString) +
      "," +
      (if (valueList == null) "valueList=null" else "valueList=" + valueList.toString) +
      ")"
}

object FlowTag {
  implicit val toJs: ToJs[FlowTag] = new ToJs[FlowTag] {
    override def toJs(t: FlowTag): js.Dynamic = t.toJson
  }

  implicit val fromJs: FromJs[FlowTag] = new FromJs[FlowTag] {
    override def fromJs(value: js.Dynamic): FlowTag = FlowTag.fromJson(value)
  }

  /**
   * A null or undefined valueList yields Nil, and key is cast without a check.
   */
  def fromJson(json: js.Dynamic): FlowTag = {
    new FlowTag(
      key = json.selectDynamic("key").asInstanceOf[String],
      valueList = if (json.selectDynamic("valueList") != null && !js.isUndefined(json.selectDynamic("valueList")))
        json.selectDynamic("valueList").asInstanceOf[js.Array[String]].toList
      else List()
    )
  }
}
