/*
 * Projects flow lifecycle events onto stored read-side rows: each project overload maps one event
 * type onto inserts, updates or removals of flow, tag, comment, flow-error, flow-reset and daily
 * flow-summary rows. Most state changes go through updateFlowState, which sets the flow's state
 * and lastUpdatedTime together. Completion events also bump the per-team, per-day completed count.
 * Exception events write a system error comment, move the flow to EXCEPTION_Q and store a fresh
 * flow-error row after older ones are marked as history. Several handlers read the flow row back,
 * so they need its FlowCreated event to have been projected first.
 */
package com.quamevex.monitorquery.projector.monitor

import com.iteration3.smile.stream.EventContext
import com.iteration3.smile.{DateTime, Id, JsonConverter}
import com.quamevex.monitormongo.comment._
import com.quamevex.monitormongo.flow._
import com.quamevex.monitormongo.flowerror._
import com.quamevex.monitormongo.flowreset.{FlowResetQuery, FlowResetRow, FlowResetWriter}
import com.quamevex.monitormongo.flowsummary.{FlowSummaryQuery, FlowSummaryUpdate, FlowSummaryWriter}
import com.quamevex.monitormongo.tag._
import com.quamevex.monitorquery.projector.monitor.MonitorProjector.FlowGroup
import com.quamevex.prism.enums.{CommentLevel, CommentOrigin, CommentType}
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeystream.stream._
import play.api.libs.json.{JsObject, Json}

object FlowMonitorProjectorCode extends FlowGroup {

  /**
   * The event timestamp fills all three time fields, plus the India calendar date used for daily
   * bucketing. A missing teamCode is stored as "". documentData must parse to a JSON object, or
   * the cast throws ClassCastException.
   */
  override def project(event: FlowCreated, context: EventContext): Unit = {
    val row = FlowRow(
      event.flowId, event.displayId, event.cid, event.fqFlowName, event.netName, event.teamCode.getOrElse(""),
      event.source, FlowState.CREATED, JsonConverter.toDbObject(Json.parse(event.documentData).asInstanceOf[JsObject]),
      context.timestamp, context.timestamp, context.timestamp.toCalendarDateIndia, event.parentTaskId, event.priority
    )
    FlowWriter().insert(row)

    // Update flow summary
    val q = FlowSummaryQuery().teamCode.is(event.teamCode.getOrElse("")).date.is(context.timestamp.toCalendarDateIndia)
    // The summary upsert is keyed on team code and date, so a team's first flow on a date creates
    // the summary row. Incrementing completedToday by 0 leaves an existing count unchanged.
    val u = FlowSummaryUpdate().createdToday.increment(1).completedToday.increment(0)
    FlowSummaryWriter().upsertOne(q, u)
  }
  
  override def project(event: FlowTagAdded, context: EventContext): Unit = {
    val row = TagRow(flowId=event.flowId, key=event.key, value=event.value)
    TagWriter().insert(row)
  }

  override def project(event: FlowTagRemoved, context: EventContext): Unit = {
    val q = TagQuery().flowId.is(event.flowId).key.is(event.key)
    TagWriter().remove(q)
  }

  /**
   * Unlike FlowTagRemoved, which drops every value under the key, this removes only tags matching
   * key and value together.
   */
  override def project(event: FlowTagValueRemoved, context: EventContext): Unit = {
    val q = TagQuery().flowId.is(event.flowId).key.is(event.key).value.is(event.value)
    TagWriter().remove(q)
  }

  /**
   * Returns the writer's updateOne result, which every caller here ignores. A missing flow row is
   * not detected.
   */
  private def updateFlowState(flowId: Id, flowState: FlowState, ts: DateTime): Int = {
    val q = FlowQuery.withId(flowId)
    val u = FlowUpdate().flowState.set(flowState).lastUpdatedTime.set(ts)
    FlowWriter().updateOne(q, u)
  }

  /**
   * A None team code falls back to "". Completions of unknown flows and of flows created without a
   * team therefore share one summary bucket. The date is the completion date, not the creation
   * date.
   */
  private def updateFlowCompletedCount(teamCode: Option[String], completedTime: DateTime): Int = {
    val q = FlowSummaryQuery().teamCode.is(teamCode.getOrElse("")).date.is(completedTime.toCalendarDateIndia)
    val u = FlowSummaryUpdate().completedToday.increment(1).createdToday.increment(0)
    FlowSummaryWriter().upsertOne(q, u)
  }

  override def project(event: FlowCompleted, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.COMPLETED, context.timestamp)
    // The team code is read from the stored flow row because the completion event carries none.
    // The four completion variants below behave identically.
    updateFlowCompletedCount(FlowQuery.withId(event.flowId).findOne.map(_.teamCode), context.timestamp)
  }

  override def project(event: ChildFlowCompleted, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.COMPLETED, context.timestamp)
    updateFlowCompletedCount(FlowQuery.withId(event.flowId).findOne.map(_.teamCode), context.timestamp)
  }

  override def project(event: FlowForceCompleted, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.COMPLETED, context.timestamp)
    updateFlowCompletedCount(FlowQuery.withId(event.flowId).findOne.map(_.teamCode), context.timestamp)
  }

  override def project(event: ChildFlowForceCompleted, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.COMPLETED, context.timestamp)
    updateFlowCompletedCount(FlowQuery.withId(event.flowId).findOne.map(_.teamCode), context.timestamp)
  }

  /**
   * Cancellations change state only; no summary count is adjusted.
   */
  override def project(event: FlowCancelled, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.CANCELLED, context.timestamp)
  }

  override def project(event: ChildFlowCancelled, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.CANCELLED, context.timestamp)
  }

  /**
   * User comments are stored as Info at flow level and also refresh the flow's lastUpdatedTime,
   * unlike system comments from addComment.
   */
  override def project(event: CommentAddedToFlow, context: EventContext): Unit = {
    val row = CommentRow(flowId=event.flowId, commentedBy=event.userName, createdTime=context.timestamp, commentType=CommentType.Info, commentLevel=CommentLevel.Flow, comment=event.comment)
    CommentWriter().insert(row)

    val q = FlowQuery.withId(event.flowId)
    val u = FlowUpdate().lastUpdatedTime.set(context.timestamp)
    FlowWriter().updateOne(q, u)
  }

  override def project(event: FlowDocumentUpdated, context: EventContext): Unit = {
    // get throws NoSuchElementException when the flow row does not exist yet.
    val flowRow = FlowQuery.withId(event.flowId).findOne.get
    val existingOutput = JsonConverter.fromDbObject(flowRow.documentData)
    val givenOutput = Json.parse(event.data).asInstanceOf[JsObject]
    // This is a shallow merge, and keys from the event win. For example, existing {a:1,b:{x:1}}
    // merged with given {b:{y:2}} yields {a:1,b:{y:2}}, so nested objects are replaced whole.
    val merged = existingOutput ++ givenOutput

    val q = FlowQuery.withId(event.flowId)
    val u = FlowUpdate().documentData.set(JsonConverter.toDbObject(merged)).lastUpdatedTime.set(context.timestamp)
    FlowWriter().updateOne(q, u)
  }

  override def project(event: FlowPendingCancelled, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.PENDING_CANCELLED, context.timestamp)
  }

  override def project(event: FlowPriorityChanged, context: EventContext): Unit = {
    val q = FlowQuery.withId(event.flowId)
    val u = FlowUpdate().priority.set(event.to).lastUpdatedTime.set(context.timestamp)
    FlowWriter().updateOne(q, u)
    // The comment is written after the priority update and records both the old and the new value.
    addComment(event.flowId, CommentType.Info, s"Flow Priority changed from  ${event.from} to ${event.to}", context.timestamp)
  }

  /**
   * System-generated comments, with commentedBy set to CommentOrigin.System.id rather than a user
   * name.
   */
  private def addComment(flowId: Id, commentType: CommentType, reason: String, ts: DateTime) = {
    val row = CommentRow(flowId=flowId, commentedBy=CommentOrigin.System.id, createdTime=ts, commentType=commentType, commentLevel=CommentLevel.Flow, comment=reason)
    CommentWriter().insert(row)
  }

  /**
   * Each exception handler follows the same order: error comment, state change to EXCEPTION_Q,
   * then the flow-error row. The comment prefix is the event's runtime class simple name.
   */
  override def project(event: FlowGenericException, context: EventContext): Unit = {
    val comment = s"${event.getClass.getSimpleName} Message: ${event.messageType} ${event.summary}"
    addComment(event.flowId, CommentType.Error, comment, context.timestamp)
    updateFlowState(event.flowId, FlowState.EXCEPTION_Q, context.timestamp)
    addExceptionQInFlowError(event.flowId, event.details, event.summary, context.timestamp)
  }

  override def project(event: FlowConnectorException, context: EventContext): Unit = {
    val comment = s"${event.getClass.getSimpleName} ConnectorName: ${event.connectorName} ${event.summary}"
    addComment(event.flowId, CommentType.Error, comment, context.timestamp)
    updateFlowState(event.flowId, FlowState.EXCEPTION_Q, context.timestamp)
    addExceptionQInFlowError(event.flowId, event.details, event.summary, context.timestamp)
  }

  override def project(event: FlowListenerExceptionOccurred, context: EventContext): Unit = {
    val comment = s"${event.getClass.getSimpleName} EventName: ${event.eventName} ${event.summary}"
    addComment(event.flowId, CommentType.Error, comment, context.timestamp)
    updateFlowState(event.flowId, FlowState.EXCEPTION_Q, context.timestamp)
    addExceptionQInFlowError(event.flowId, event.details, event.summary, context.timestamp)
  }

  override def project(event: FlowTaskInputCreationException, context: EventContext): Unit = {
    val comment = s"${event.getClass.getSimpleName} EventName: ${event.taskName} ${event.summary}"
    addComment(event.flowId, CommentType.Error, comment, context.timestamp)
    updateFlowState(event.flowId, FlowState.EXCEPTION_Q, context.timestamp)
    addExceptionQInFlowError(event.flowId, event.details, event.summary, context.timestamp)
  }

  override def project(event: TaskCreationException, context: EventContext): Unit = {
    val comment = s"${event.getClass.getSimpleName} TaskName: ${event.taskName} ${event.summary}"
    addComment(event.flowId, CommentType.Error, comment, context.timestamp)
    updateFlowState(event.flowId, FlowState.EXCEPTION_Q, context.timestamp)
    addExceptionQInFlowError(event.flowId, event.details, event.summary, context.timestamp)
  }

  /**
   * Only the state changes here; linking to the replacement flow happens in FlowResetLinked.
   */
  override def project(event: FlowReset, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.RESET, context.timestamp)
  }

  /**
   * Only the latest hop of a reset chain is kept. When A is linked to B, row (old A, new B) is
   * inserted. When B is later linked to C, row (B, C) is inserted and (A, B) is removed, because
   * its newFlowId equals B.
   */
  override def project(event: FlowResetLinked, context: EventContext): Unit = {
    // Create new FlowReset row
    val row = FlowResetRow(newFlowId=event.newFlowId, oldFlowId=event.flowId)
    FlowResetWriter().insert(row)

    // Remove the reset row that linked to this flow as its new flow
    val q = FlowResetQuery().newFlowId.is(event.flowId)
    FlowResetWriter().remove(q)
  }

  override def project(event: FlowExitCheckFailed, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.EXIT_Q, context.timestamp)
    addExitQInFlowError(event.flowId, event.constraintList, context.timestamp)
  }

  /**
   * get throws when the flow row is missing, so an exit-check failure for an unknown flow fails
   * the projection. The row stores the flow's current document together with the failed constraint
   * list.
   */
  private def addExitQInFlowError(flowId: Id, constraintList: List[String], timestamp: DateTime): Unit = {
    markErrorAsHistory(flowId)
    val flow = FlowQuery.withId(flowId).findOne.get
    val row = FlowErrorRow(flowId=flowId, state=FlowState.EXIT_Q, documentData=Some(flow.documentData), constraintList=constraintList, errorTime=timestamp, errorDate=timestamp.toCalendarDateIndia)
    FlowErrorWriter().insert(row)
  }

  private def addExceptionQInFlowError(flowId: Id, details: String, summary: String, timestamp: DateTime): Unit = {
    markErrorAsHistory(flowId)
    // Unlike the exit-queue path, a missing flow row is skipped silently here: the comment and
    // state update run, but no error row is written.
    FlowQuery.withId(flowId).find.map { flow =>
      val row = FlowErrorRow(flowId=flowId, state=FlowState.EXCEPTION_Q, documentData=Some(flow.documentData), details=Some(details), summary=Some(summary), errorTime=timestamp, errorDate=timestamp.toCalendarDateIndia)
      FlowErrorWriter().insert(row)
    }
  }

  /**
   * This runs before the new row is inserted, so it flags every earlier error row for the flow and
   * leaves the new one untouched.
   */
  private def markErrorAsHistory(flowId: Id): Unit = {
    val errorQ = FlowErrorQuery().flowId.is(flowId)
    val errorU = FlowErrorUpdate().isHistory.set(true)
    FlowErrorWriter().updateMulti(errorQ, errorU)
  }
}
