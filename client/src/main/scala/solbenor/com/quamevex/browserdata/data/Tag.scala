/*
 * Models a tag as a key with string values and maps it to and from a JS object with the fields key
 * and valueList. The implicit ToJs and FromJs values in the companion delegate to toJson and
 * fromJson.
 */
package solbenor.com.quamevex.browserdata.data

import com.iteration3.solbenor.{FromJs, ToJs}

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.JSExport

@JSExport
case class Tag(@(JSExport @field) key: String, valueList: List[String] = Nil) {
  @JSExport("valueList")
  def valueListJS: js.Array[String] = valueList.toJSArray

  /**
   * Builds a new object on each call and writes valueList as a JS array, which fromJson turns back
   * into a List.
   */
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.key = key
    ret.valueList = valueListJS
    ret
  }

  override def toString(): String =
    "Tag(" +
      (if (key == null) "key=null" else "key=" + key.toString) +
      "," +
      (if (valueList == null) "valueList=null" else "valueList=" + valueList.toString) +
      ")"
}

object Tag {
  implicit val toJs: ToJs[Tag] = new ToJs[Tag] {
    override def toJs(t: Tag): js.Dynamic = t.toJson
  }

  implicit val fromJs: FromJs[Tag] = new FromJs[Tag] {
    override def fromJs(value: js.Dynamic): Tag = Tag.fromJson(value)
  }

  /**
   * A missing or null valueList gives an empty list, so {key: "k"} becomes Tag("k", Nil).
   */
  def fromJson(json: js.Dynamic): Tag = {
    new Tag(
      key = json.selectDynamic("key").asInstanceOf[String],
      valueList = if (json.selectDynamic("valueList") != null && !js.isUndefined(json.selectDynamic("valueList")))
        json.selectDynamic("valueList").asInstanceOf[js.Array[String]].toList
      else List()
    )
  }
}
