/*
 * Converts a task row between a plain JavaScript object and a Scala case class in the Scala.js
 * client. The companion's implicit ToJs and FromJs instances delegate to toJson and fromJson, so
 * generic code finds them by type. toJson writes dates as ISO strings and omits an absent
 * execution time, and fromJson reads both back, so a row round-trips.
 */
package solbenor.com.quamevex.valeyreaddata.data

import com.iteration3.solbenor.{FromJs, ToJs}

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.UndefOr
import scala.scalajs.js.annotation.JSExport
import scala.scalajs.js.Date
import scala.scalajs.js.JSConverters._

object Level1TaskRow {
  implicit val toJs:ToJs[Level1TaskRow] = new ToJs[Level1TaskRow] {
    override def toJs(t: Level1TaskRow): js.Dynamic = {
      t.toJson
    }
  }

  /**
   * Lets generic code decode a row by type; it calls fromJson directly.
   */
  implicit val fromJs:FromJs[Level1TaskRow] = new FromJs[Level1TaskRow] {
    override def fromJs(json: js.Dynamic): Level1TaskRow = fromJson(json)
  }

  /**
   * Casts each key by name without checking it, so a missing or mistyped key is not rejected here;
   * the two time keys must be strings the JS Date constructor parses, such as toJson's ISO text.
   */
  def fromJson(json:js.Dynamic): Level1TaskRow = {
    Level1TaskRow.apply(
      json.selectDynamic("taskId").asInstanceOf[String],
      json.selectDynamic("displayId").asInstanceOf[String],
      json.selectDynamic("taskType").asInstanceOf[String],
      json.selectDynamic("taskName").asInstanceOf[String],
      json.selectDynamic("taskState").asInstanceOf[String],
      json.selectDynamic("isStuck").asInstanceOf[Boolean],
      new Date(json.selectDynamic("createdTime").asInstanceOf[String]),
      new Date(json.selectDynamic("updatedTime").asInstanceOf[String]),
      // absent (null or undefined) values become None
      if(json.selectDynamic("executionTimeTakenInSecs") != null && !js.isUndefined(json.selectDynamic("executionTimeTakenInSecs"))) json.selectDynamic("executionTimeTakenInSecs").asInstanceOf[UndefOr[Int]].toOption else None,
      json.selectDynamic("timeTakenInSecs").asInstanceOf[Int]
    )
  }
}

/**
 * Because executionTimeTakenInSecs has a default but timeTakenInSecs after it does not, callers
 * relying on the default must pass timeTakenInSecs by name.
 */
case class Level1TaskRow(
                          @(JSExport @field) val taskId:String,
                          @(JSExport @field) val displayId:String,
                          @(JSExport @field) val taskType:String,
                          @(JSExport @field) val taskName:String,
                          @(JSExport @field) val taskState:String,
                          @(JSExport @field) val isStuck:Boolean,
                          @(JSExport @field) val createdTime:Date,
                          @(JSExport @field) val updatedTime:Date,
                          val executionTimeTakenInSecs:Option[Int] = None,
                          @(JSExport @field) val timeTakenInSecs:Int
                        ) {

  // exposed to JS under the name of the Option field
  @JSExport("executionTimeTakenInSecs")
  def executionTimeTakenInSecsJS:UndefOr[Int] = executionTimeTakenInSecs.orUndefined

  /**
   * Builds a fresh object literal on every call.
   */
  def toJson: js.Dynamic ={
    val ret = js.Dynamic.literal()

    ret.updateDynamic("taskId")(taskId)
    ret.updateDynamic("displayId")(displayId)
    ret.updateDynamic("taskType")(taskType)
    ret.updateDynamic("taskName")(taskName)
    ret.updateDynamic("taskState")(taskState)
    ret.updateDynamic("isStuck")(isStuck)
    ret.updateDynamic("createdTime")(createdTime.toISOString())
    ret.updateDynamic("updatedTime")(updatedTime.toISOString())
    // None leaves the key out rather than writing null, and fromJson maps that missing key back to
    // None; Some(42) writes 42.
    if (executionTimeTakenInSecs.isDefined) {
      ret.updateDynamic("executionTimeTakenInSecs")(executionTimeTakenInSecs.get)
    }
    ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)

    ret
  }

  /**
   * Shows the Option as Some(n) or None and each date by its own toString.
   */
  override def toString(): String = {
    "Level1TaskRow(" +
      "taskId=" + taskId + "," +
      "displayId=" + displayId + "," +
      "taskType=" + taskType + "," +
      "taskName=" + taskName + "," +
      "taskState=" + taskState + "," +
      "isStuck=" + isStuck + "," +
      "createdTime=" + createdTime + "," +
      "updatedTime=" + updatedTime + "," +
      "executionTimeTakenInSecs=" + executionTimeTakenInSecs + "," +
      "timeTakenInSecs=" + timeTakenInSecs + ")"
  }
}
