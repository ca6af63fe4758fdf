/*
 * Purges old, finished monitoring data from Mongo. removeCompletedFlows picks top-level flows that
 * ended before a cutoff and hands each one to cleanUpFlowData. That method walks down through the
 * sub-flows started by the flow's tasks and deletes the deepest first. It then removes the flow's
 * tasks, flow row, comments, tags and reset records. cleanUpSummaryData drops daily summary rows
 * older than the cutoff.
 */
package com.quamevex.monitormongo

import com.quamevex.monitormongo.comment.CommentQuery
import com.quamevex.monitormongo.comment.CommentWriter
import com.quamevex.monitormongo.flow.FlowQuery
import com.quamevex.monitormongo.flow.FlowWriter
import com.quamevex.monitormongo.flowreset.FlowResetQuery
import com.quamevex.monitormongo.flowreset.FlowResetWriter
import com.quamevex.monitormongo.flowsummary.FlowSummaryQuery
import com.quamevex.monitormongo.flowsummary.FlowSummaryWriter
import com.quamevex.monitormongo.tag.TagQuery
import com.quamevex.monitormongo.tag.TagWriter
import com.quamevex.monitormongo.task.TaskQuery
import com.quamevex.monitormongo.task.TaskWriter
import com.quamevex.monitormongo.usertasksummary.UserTaskSummaryQuery
import com.quamevex.monitormongo.usertasksummary.UserTaskSummaryWriter
import com.quamevex.valey.enums.FlowState
import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.TimeService
import com.iteration3.smile.appLogger

object MonitorMongoObject extends MonitorMongoTrait {

  def removeCompletedFlows(noOfDaysToKeep: Int) {
    // Only flows without a parentTaskId are picked, because sub-flows are removed with their
    // parent. With noOfDaysToKeep 30, the cutoff is midnight India time on the date 30 days before
    // today.
    val completedFlowsQry = FlowQuery()
      .flowState.in(FlowState.COMPLETED, FlowState.CANCELLED, FlowState.FORCE_COMPLETED)
      .lastUpdatedTime.before(Smile.grab[TimeService].todayAtIndia.minusDays(noOfDaysToKeep).atMidNightIndia)
      .parentTaskId.notExists

    appLogger.info(s"Flows to remove: ${completedFlowsQry.count}")

    completedFlowsQry.lazyFind.foreach(flow => {
      cleanUpFlowData(flow._id)
    })
  }

  def cleanUpFlowData(flowId: Id) {

    // sub-flows started by this flow's tasks are cleaned up first
    TaskQuery().flowId.is(flowId).find.foreach(taskRow => {
      FlowQuery().parentTaskId.is(taskRow._id).find.foreach(subFlowRow => {
        cleanUpFlowData(subFlowRow._id)
      })
    })

    // Tasks are removed only after the loop above, because that loop needs their ids to find
    // sub-flows.
    TaskWriter().remove(TaskQuery().flowId.is(flowId))

    FlowWriter().remove(FlowQuery.withId(flowId))
    CommentWriter().remove(CommentQuery().flowId.is(flowId))
    TagWriter().remove(TagQuery().flowId.is(flowId))

    // Reset records are matched on newFlowId.
    FlowResetWriter().remove(FlowResetQuery().newFlowId.is(flowId))
  }

  def cleanUpSummaryData(noOfDaysToKeep: Int) {
    // The cutoff here is a plain date, without the midnight step used for flows.
    val flowSummaryQuery = FlowSummaryQuery().date.before(Smile.grab[TimeService].todayAtIndia.minusDays(noOfDaysToKeep))
    FlowSummaryWriter().remove(flowSummaryQuery)

    val userTaskSummaryQuery = UserTaskSummaryQuery().date.before(Smile.grab[TimeService].todayAtIndia.minusDays(noOfDaysToKeep))
    UserTaskSummaryWriter().remove(userTaskSummaryQuery)
  }

}
