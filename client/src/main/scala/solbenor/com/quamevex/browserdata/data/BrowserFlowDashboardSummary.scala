/*
 * Carries one flow's dashboard summary (names, team code, three counts and its tasks) between
 * Scala.js and plain JavaScript objects. toJson writes a literal using the same field names that
 * fromJson reads, and each task goes through BrowserDashboardTask's own toJson and fromJson, so a
 * summary survives a round trip. The implicit ToJs and FromJs instances just delegate to these two
 * methods, so generic code can convert the type through them.
 */
package solbenor.com.quamevex.browserdata.data

import com.iteration3.solbenor.{ FromJs, ToJs }
import solbenor.com.quamevex.browserdata.data.BrowserDashboardTask._

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.JSExport

/**
 * Fields marked JSExport with the field meta-annotation can be read from JavaScript directly; the
 * Scala List taskList cannot, so it is exposed as a JS array through taskListJS.
 */
case class BrowserFlowDashboardSummary(
  @(JSExport @field) fqFlowName: String,
  @(JSExport @field) flowName: String,
  @(JSExport @field) teamCode: String,
  @(JSExport @field) activeCount: Int,
  @(JSExport @field) createdTodayCount: Int,
  @(JSExport @field) completedTodayCount: Int,
  taskList: List[BrowserDashboardTask] = Nil) {
  // exposed to JavaScript under the name "taskList"
  @JSExport("taskList")
  def taskListJS = taskList.toJSArray
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.fqFlowName = fqFlowName
    ret.flowName = flowName
    ret.teamCode = teamCode
    ret.activeCount = activeCount
    ret.createdTodayCount = createdTodayCount
    ret.completedTodayCount = completedTodayCount
    // Builds a new JS array of converted tasks on every call, so the Scala list is never handed to
    // JavaScript.
    ret.taskList = this.taskList.map { _.toJson }.toJSArray
    ret
  }
  override def toString(): String =
    "BrowserFlowDashboardSummary(" +
      (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
      (if (flowName == null) "flowName=null" else "flowName=" + flowName.toString) + "," +
      (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
      ("activeCount=" + activeCount.toString) + "," +
      ("createdTodayCount=" + createdTodayCount.toString) + "," +
      ("completedTodayCount=" + completedTodayCount.toString) + "," +
      (if (taskList == null) "taskList=null" else "taskList=" + taskList.toString) + ")"
}

object BrowserFlowDashboardSummary {
  /**
   * Only taskList has a fallback: null or undefined becomes Nil, so input without tasks gives an
   * empty list. Every other field is cast as found.
   */
  def fromJson(json: js.Dynamic): BrowserFlowDashboardSummary = {
    new BrowserFlowDashboardSummary(
      fqFlowName = json.fqFlowName.asInstanceOf[String],
      flowName = json.flowName.asInstanceOf[String],
      teamCode = json.teamCode.asInstanceOf[String],
      activeCount = json.activeCount.asInstanceOf[Int],
      createdTodayCount = json.createdTodayCount.asInstanceOf[Int],
      completedTodayCount = json.completedTodayCount.asInstanceOf[Int],
      taskList = if (json.taskList != null && !js.isUndefined(json.taskList)) json.taskList.asInstanceOf[js.Array[js.Dynamic]].toList.map(BrowserDashboardTask.fromJson(_)) else Nil
    )
  }

  implicit val toJs: ToJs[BrowserFlowDashboardSummary] = new ToJs[BrowserFlowDashboardSummary] {
    def toJs(t: BrowserFlowDashboardSummary): js.Dynamic = t.toJson
  }

  implicit val fromJs: FromJs[BrowserFlowDashboardSummary] = new FromJs[BrowserFlowDashboardSummary] {
    def fromJs(jsv: js.Dynamic): BrowserFlowDashboardSummary = BrowserFlowDashboardSummary.fromJson(jsv)
  }
}
