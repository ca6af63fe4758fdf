/*
 * Builds browser dashboard summaries, one for each team code found under all flow names. For each
 * team it counts that team's flows by state and date, then counts tasks per task name, skipping
 * tasks on a configured ignore list. The summaries are then regrouped by flow name, following the
 * order of the flow name list.
 */
package browserapi.reader.browserdashboard

import browserapi.BrowserApiObject._
import com.iteration3.Smile._
import com.iteration3.smile.flow._
import com.iteration3.smile._
import com.quamevex.browserdata.data.BrowserDashboardTask
import com.quamevex.browserdata.data.BrowserFlowDashboardSummary
import com.quamevex.browsermongo.flow._
import com.quamevex.browsermongo.task._
import com.quamevex.prism._
import com.quamevex.valey.enums.FlowState
import com.quamevex.valey.enums.TaskState

object BrowserDashboardWebReaderCode extends BrowserDashboardWebReaderTrait {
  val flowConnector = grab[com.quamevex.resourceconnector.domainlogic.FlowConnectorDomainLogic]

  /* --------------------------------------------------------------------------------------------------------------- */
  /* ------------------------------------------- Get Flow Summary List --------------------------------------------- */
  /* --------------------------------------------------------------------------------------------------------------- */
  override def getBrowserFlowDashboardSummaryList = GetBrowserFlowDashboardSummaryListView { request =>
    // If two flow names return the same team code, that team appears twice here and gets two
    // identical summaries.
    val allTeamCodeList = ClientApi
      .getAllFqFlowNames
      .flatMap(flowConnector.getTeamCodes(_))
    val ret = allTeamCodeList.map {
      teamCode =>
        val flowTeamQry = FlowQuery().teamCode.is(teamCode)
        // Both .get calls throw when the team has no flow name or the flow is not found, which
        // fails the whole request.
        val flow = Flow.getFlow(flowConnector.getFqFlowName(teamCode).get).get
        // each count runs on its own copy of the team query
        val activeCount = flowTeamQry.copy.flowState.is(FlowState.CREATED).count
        // Today's date is taken in India time, and a flow counts only when its end date equals it
        // exactly.
        val completedTodayCount = flowTeamQry.copy.endDate.is(CalendarDate().todayAtIndia).count
        val createdTodayCount = flowTeamQry.copy.createdDate.is(CalendarDate().todayAtIndia).count
        // An empty Option at either step gives an empty task list, so the team gets no task
        // summaries.
        val taskList = flowConnector.getFqFlowName(teamCode).toList.flatMap(fqFlowName =>
          SmileApi.getFlow(fqFlowName).toList.flatMap(
            _.realTaskList))
        // The ignore list is read again for each team, and a missing key means nothing is ignored.
        val taskNameIgnoredList = conf.getStringList("api.Browser.taskIgnoreList").getOrElse(Nil)
        // Tasks are matched on fqName, but the summaries keep only the short name.
        val filterTaskNameList = taskList.filterNot(task =>
          taskNameIgnoredList.contains(task.fqName)).map(_.name)
        val taskSummaryList = filterTaskNameList.map {
          taskName =>
            val taskQry = TaskQuery().teamCode.is(teamCode).taskName.is(taskName)
            val readyCount = taskQry.copy.taskState.in(READY_TASK_STATE_LIST).count
            val allocatedCount = taskQry.copy.taskState.is(TaskState.ALLOCATED).count
            val startedCount = taskQry.copy.taskState.in(STARTED_TASK_STATE_LIST).count
            val taskCompletedTodayCount = taskQry.copy.endDate.is(CalendarDate().todayAtIndia).count
            // The Long counts are narrowed to Int for the summary fields.
            BrowserDashboardTask(teamCode, flow.fqName,
              taskName, readyCount.toInt, allocatedCount.toInt, startedCount.toInt,
              taskCompletedTodayCount.toInt)
        }
        BrowserFlowDashboardSummary(flow.fqName, flow.name, teamCode, activeCount.toInt,
          createdTodayCount.toInt, completedTodayCount.toInt, taskSummaryList)
    }
    // Output follows the order of getAllFqFlowNames, with each flow's summaries for all its teams.
    ClientApi
      .getAllFqFlowNames
      .flatMap(fqFlowName => ret.filter(_.fqFlowName == fqFlowName))
  }

}
