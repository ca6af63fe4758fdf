/*
 * Holds one worker task's fields on the Scala.js client and converts them to and from a plain JS
 * object, with the two dates carried as ISO strings. The companion's implicit ToJs and FromJs
 * instances delegate to toJson and fromJson, so code using those type classes gets the same
 * conversion. Most fields are exported to JS directly, but the optional execution time is exported
 * through a getter that yields undefined when it is empty.
 */
package solbenor.com.quamevex.valeyreaddata.data

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.JSConverters.JSRichOption
import scala.scalajs.js.annotation.JSExport

import com.iteration3.solbenor.FromJs
import com.iteration3.solbenor.ToJs

/**
 * The defaulted executionTimeTakenInSecs sits before timeTakenInSecs, so callers that rely on the
 * default must pass timeTakenInSecs by name.
 */
case class WorkerTaskRow(
    @(JSExport @field) val taskId: String,
    @(JSExport @field) val displayId: String,
    @(JSExport @field) val taskType: String,
    @(JSExport @field) val taskName: String,
    @(JSExport @field) val taskState: String,
    @(JSExport @field) val createdTime: js.Date,
    @(JSExport @field) val updatedTime: js.Date,
    val executionTimeTakenInSecs: Option[Int] = None,
    @(JSExport @field) val timeTakenInSecs: Int) {

  // Exposed to JS under the field's own name; undefined when the option is empty
  @JSExport("executionTimeTakenInSecs")
  def executionTimeTakenInSecsJS: js.UndefOr[Int] = executionTimeTakenInSecs.orUndefined

  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("taskId")(js.Any.fromString(taskId))
    ret.updateDynamic("displayId")(js.Any.fromString(displayId))
    ret.updateDynamic("taskType")(js.Any.fromString(taskType))
    ret.updateDynamic("taskName")(js.Any.fromString(taskName))
    ret.updateDynamic("taskState")(js.Any.fromString(taskState))
    // The dates are written as ISO strings, the form fromJson parses back with new js.Date.
    ret.updateDynamic("createdTime")(js.Any.fromString(createdTime.toISOString))
    ret.updateDynamic("updatedTime")(js.Any.fromString(updatedTime.toISOString))
    // When the option is None the key is left out entirely, so fromJson reads undefined and
    // restores None.
    if (executionTimeTakenInSecs.isDefined) {
      ret.updateDynamic("executionTimeTakenInSecs")(js.Any.fromInt(executionTimeTakenInSecs.get))
    }
    ret.updateDynamic("timeTakenInSecs")(js.Any.fromInt(timeTakenInSecs))
    ret
  }

  /**
   * Each reference field is null-checked, so a row built from incomplete JSON still prints. The
   * option prints as Some(n) or None.
   */
  override def toString(): String = {
    "WorkerTaskRow(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
      (if (taskType == null) "taskType=null" else "taskType=" + taskType.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
      (if (taskState == null) "taskState=null" else "taskState=" + taskState.toString) + "," +
      (if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," +
      (if (updatedTime == null) "updatedTime=null" else "updatedTime=" + updatedTime.toString) + "," +
      ("executionTimeTakenInSecs=" + executionTimeTakenInSecs.toString) + "," +
      ("timeTakenInSecs=" + timeTakenInSecs.toString) + ")"
  }

}

object WorkerTaskRow {

  implicit val toJs: ToJs[WorkerTaskRow] = new ToJs[WorkerTaskRow] {
    override def toJs(t: WorkerTaskRow): js.Dynamic = {
      t.toJson
    }
  }

  implicit val fromJs: FromJs[WorkerTaskRow] = new FromJs[WorkerTaskRow] {
    override def fromJs(js1: js.Dynamic): WorkerTaskRow = {
      WorkerTaskRow.fromJson(js1)
    }
  }

  /**
   * Reads each key by name and casts it without checking its type, then builds both dates from
   * their string values.
   */
  def fromJson(json: js.Dynamic): WorkerTaskRow = {
    WorkerTaskRow(
      json.selectDynamic("taskId").asInstanceOf[String],
      json.selectDynamic("displayId").asInstanceOf[String],
      json.selectDynamic("taskType").asInstanceOf[String],
      json.selectDynamic("taskName").asInstanceOf[String],
      json.selectDynamic("taskState").asInstanceOf[String],
      new js.Date(json.selectDynamic("createdTime").asInstanceOf[String]),
      new js.Date(json.selectDynamic("updatedTime").asInstanceOf[String]),
      if (json.selectDynamic("executionTimeTakenInSecs") != null && !js.isUndefined(json.selectDynamic("executionTimeTakenInSecs")))
        json.selectDynamic("executionTimeTakenInSecs").asInstanceOf[js.UndefOr[Int]].toOption
      else
        None,
      json.selectDynamic("timeTakenInSecs").asInstanceOf[Int])
  }
}
