/*
 * Models one task row of a browser flow dashboard, holding team, flow and task names and four
 * counts named ready, allocated, started and completed, and converts it to and from plain
 * JavaScript objects. toJson writes each field under a key of the same name. fromJson reads those
 * same keys back. The implicit ToJs and FromJs instances delegate to these two methods, which lets
 * generic helpers such as BackendService encode and decode the type.
 */
package solbenor.com.quamevex.browserdata.data

import com.iteration3.solbenor.{
  FromJs,
  ToJs
}

import scala.annotation.meta.field
import scala.scalajs.js
import js.annotation._
import js.Dynamic.{literal => l}

case class BrowserDashboardTask(
  @(JSExport @field) teamCode: String,
  @(JSExport @field) fqFlowName: String,
  @(JSExport @field) taskName: String,
  @(JSExport @field) readyCount: Int,
  @(JSExport @field) allocatedCount: Int,
  @(JSExport @field) startedCount: Int,
  @(JSExport @field) completedCount: Int
) {
  def toJson: js.Dynamic = {
    val ret = l()
  
    ret.teamCode = teamCode
  
    ret.fqFlowName = fqFlowName
  
    ret.taskName = taskName
  
    ret.readyCount = readyCount
  
    ret.allocatedCount = allocatedCount
  
    ret.startedCount = startedCount
  
    ret.completedCount = completedCount
  
    ret
  }

  /**
   * A null string field prints as name=null. The counts print as plain numbers, for example
   * BrowserDashboardTask(teamCode=T1,...,readyCount=3,...,completedCount=0).
   */
  override def toString() = {
    "BrowserDashboardTask(" +
      (if (teamCode == null) "teamCode=null" else ("teamCode=" + teamCode)) + "," +
      (if (fqFlowName == null) "fqFlowName=null" else ("fqFlowName=" + fqFlowName)) + "," +
      (if (taskName == null) "taskName=null" else ("taskName=" + taskName)) + "," +
    "readyCount=" + readyCount + "," +
    "allocatedCount=" + allocatedCount + "," +
    "startedCount=" + startedCount + "," +
    "completedCount=" + completedCount +
    ")"
  }

}

object BrowserDashboardTask {

  implicit val toJs: ToJs[BrowserDashboardTask] = new ToJs[BrowserDashboardTask] {
    override def toJs(t: BrowserDashboardTask) = t.toJson
  }

  implicit val fromJs: FromJs[BrowserDashboardTask] = new FromJs[BrowserDashboardTask] {
    override def fromJs(js1: js.Dynamic): BrowserDashboardTask = fromJson(js1)
  }

  /**
   * Reads exactly the keys toJson writes, so fromJson(t.toJson) rebuilds an equal task.
   */
  def fromJson(json: js.Dynamic): BrowserDashboardTask = {
    BrowserDashboardTask(
      teamCode = json.teamCode.asInstanceOf[String],
      fqFlowName = json.fqFlowName.asInstanceOf[String],
      taskName = json.taskName.asInstanceOf[String],
      readyCount = json.readyCount.asInstanceOf[Int],
      allocatedCount = json.allocatedCount.asInstanceOf[Int],
      startedCount = json.startedCount.asInstanceOf[Int],
      completedCount = json.completedCount.asInstanceOf[Int]
    )
  }
}
