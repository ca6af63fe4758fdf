/*
 * Carries a task's identifiers, type, name, state and stuck flag between Scala code and plain
 * JavaScript objects. toJson writes the six fields under their own names, and fromJson reads the
 * same names back. The implicit ToJs and FromJs instances delegate to these two methods, so a
 * round trip keeps every field.
 */
package solbenor.com.quamevex.valeyreaddata.data

import scala.scalajs.js
import js.annotation._
import scala.annotation.meta.field
import com.iteration3.solbenor.{ FromJs, ToJs }

object TaskBasicData {
  import js.JSConverters._

  implicit val toJs = new ToJs[TaskBasicData] {
    override def toJs(t: TaskBasicData): js.Dynamic = t.toJson
  }

  implicit val fromJs = new FromJs[TaskBasicData] {
    override def fromJs(js1: js.Dynamic): TaskBasicData = fromJson(js1)
  }

  def fromJson(json: js.Dynamic): TaskBasicData = {
    import js.DynamicImplicits._
    // Arguments are matched by position, so their order must follow the constructor's parameters.
    // Five of them are Strings, so a swapped pair would still compile and would silently mix up
    // fields.
    TaskBasicData(
      json.taskId.asInstanceOf[String],
      json.displayId.asInstanceOf[String],
      json.taskType.asInstanceOf[String],
      json.taskName.asInstanceOf[String],
      json.taskState.asInstanceOf[String],
      json.isStuck.asInstanceOf[Boolean])

  }

}

case class TaskBasicData(
  @(JSExport @field) val taskId: String,
  @(JSExport @field) val displayId: String,
  @(JSExport @field) val taskType: String,
  @(JSExport @field) val taskName: String,
  @(JSExport @field) val taskState: String,
  @(JSExport @field) val isStuck: Boolean) {

  def toJson: js.Dynamic = {
    import js.Dynamic.{ literal => l }
    import js.DynamicImplicits._
    val ret = l()
    ret.taskId = this.taskId
    ret.displayId = this.displayId
    ret.taskType = this.taskType
    ret.taskName = this.taskName
    ret.taskState = this.taskState
    ret.isStuck = this.isStuck
    ret
  }

  /**
   * Each String field prints as name=null when it is null instead of having toString called on it;
   * isStuck is a Boolean and needs no such check.
   */
  override def toString(): String =
    "TaskBasicData(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
      (if (taskType == null) "taskType=null" else "taskType=" + taskType.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
      (if (taskState == null) "taskState=null" else "taskState=" + taskState.toString) + "," +
      ("isStuck=" + isStuck.toString) + ")"
}
