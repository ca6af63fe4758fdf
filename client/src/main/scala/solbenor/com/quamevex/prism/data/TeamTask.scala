/*
 * Converts a team-code and task-name pair to and from plain JavaScript objects in Scala.js. The
 * case class builds the object, and the companion reads it back. Both directions are also offered
 * as implicit ToJs and FromJs instances.
 */
package solbenor.com.quamevex.prism.data

import com.iteration3.solbenor.{FromJs, ToJs}

import scala.scalajs.js.{Any, Dynamic}
import scala.scalajs.js.annotation.JSExport
import scala.scalajs.js.Dynamic.literal

case class TeamTask(
  @(JSExport @scala.annotation.meta.field)
  teamCode: String,

  @(JSExport @scala.annotation.meta.field)
  taskName: String) {

  /**
   * Writes the keys "teamCode" and "taskName", which fromJson reads back, so renaming a key on one
   * side breaks round-tripping.
   */
  def toJson: Dynamic = {
    val retVal = literal()
    retVal.updateDynamic("teamCode")(Any.fromString(teamCode))
    retVal.updateDynamic("taskName")(Any.fromString(taskName))
    retVal
  }

  // Lists each field by name, showing null fields as "name=null"
  override def toString(): String =
    "TeamTask(" +
      (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + ")"
}

object TeamTask {
  /**
   * Values are cast to String, not converted.
   */
  def fromJson(json: Dynamic): TeamTask = {
    TeamTask(
      json.selectDynamic("teamCode").asInstanceOf[String],
      json.selectDynamic("taskName").asInstanceOf[String]
    )
  }

  /**
   * Delegates to toJson so implicit and direct callers get the same object shape.
   */
  implicit val toJs: ToJs[TeamTask] =
    new ToJs[TeamTask] {
      def toJs(t : TeamTask): Dynamic = t.toJson
    }

  implicit val fromJs: FromJs[TeamTask] =
    new FromJs[TeamTask] {
      def fromJs(js : Dynamic): TeamTask = {
        TeamTask.fromJson(js)
      }
    }
}
