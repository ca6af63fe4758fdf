/*
 * Projects flow-level stream events into the browser Mongo store: a flow row is inserted on
 * creation, then its state, document data, comments and tags are changed by later events. Every
 * state change goes through updateFlowState, which writes the flow row and also copies the state
 * onto each task row with that flowId. updateFlowEnd stacks end stamps on that write, and
 * flowException inserts an error comment before setting EXCEPTION_Q. The object holds no state,
 * since writers and queries are built fresh per call. Handlers that read the flow row need
 * FlowCreated to have been projected first.
 */
package com.quamevex.browserquery.projector.browser

import com.iteration3.smile.stream.EventContext
import com.iteration3.smile.{DateTime, Id, JsonConverter}
import com.quamevex.browsermongo.comment.{CommentRow, CommentWriter}
import com.quamevex.browsermongo.flow._
import com.quamevex.browsermongo.tag.{TagQuery, TagRow, TagWriter}
import com.quamevex.browsermongo.task.{TaskQuery, TaskUpdate, TaskWriter}
import com.quamevex.prism.enums.{CommentLevel, CommentOrigin, CommentType}
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeystream.stream._
import play.api.libs.json.{JsObject, Json}

/**
 * Browser rows keep their own _id and carry the workflow's flow id in flowId, so rows are looked up
 * by flowId.
 */
object FlowBrowserProjectorCode extends BrowserProjector.FlowGroup {

  /**
   * A missing teamCode is stored as "". documentData must parse to a JSON object, or the cast
   * throws. Both times are the event time, and createdDate is that time as an India calendar date.
   */
  override def project(event: FlowCreated, context: EventContext): Unit = {
    val row = FlowRow(
      flowId = event.flowId, displayId = event.displayId, cid = event.cid, fqFlowName = event.fqFlowName,
      netName = event.netName, teamCode = event.teamCode.getOrElse(""), source = event.source, flowState = FlowState.CREATED,
      documentData = JsonConverter.toDbObject(Json.parse(event.documentData).asInstanceOf[JsObject]),
      lastUpdatedTime = context.timestamp, createdTime = context.timestamp, createdDate = context.timestamp.toCalendarDateIndia,
      parentTaskId = event.parentTaskId
    )
    // Later handlers find this row by flowId, so every other flow event depends on it existing.
    FlowWriter().insert(row)
  }

  /**
   * The flow's task rows carry its state too. The given update adds to the flow row's.
   */
  private def updateFlowState(flowId: Id, flowState: FlowState, ts: DateTime, u: FlowUpdate = FlowUpdate()): Unit = {
    // The caller's update carries only extra fields; state and lastUpdatedTime are appended here
    // on every call.
    FlowWriter().updateOne(FlowQuery().flowId.is(flowId), u.flowState.set(flowState).lastUpdatedTime.set(ts))
    // updateMulti reaches every task row of the flow but sets only flowState, not lastUpdatedTime.
    // Tasks created later copy the flow's state at creation time.
    TaskWriter().updateMulti(TaskQuery().flowId.is(flowId), TaskUpdate().flowState.set(flowState))
  }

  /**
   * A completion, plain, forced or as a child flow, also stamps the end time and date.
   */
  private def updateFlowEnd(flowId: Id, flowState: FlowState, ts: DateTime): Unit = {
    // The end stamps ride on the same flow-row write as the state, and task rows get no end time
    // from this path.
    updateFlowState(flowId, flowState, ts, FlowUpdate().endTime.set(ts).endDate.set(ts.toCalendarDateIndia))
  }

  override def project(event: FlowCompleted, context: EventContext): Unit = {
    updateFlowEnd(event.flowId, FlowState.COMPLETED, context.timestamp)
  }

  /**
   * A child flow's completion is projected exactly like a top-level one.
   */
  override def project(event: ChildFlowCompleted, context: EventContext): Unit = {
    updateFlowEnd(event.flowId, FlowState.COMPLETED, context.timestamp)
  }

  override def project(event: FlowForceCompleted, context: EventContext): Unit = {
    updateFlowEnd(event.flowId, FlowState.FORCE_COMPLETED, context.timestamp)
  }

  override def project(event: ChildFlowForceCompleted, context: EventContext): Unit = {
    updateFlowEnd(event.flowId, FlowState.FORCE_COMPLETED, context.timestamp)
  }

  /**
   * Unlike completion, cancellation stamps no end time or end date.
   */
  override def project(event: FlowCancelled, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.CANCELLED, context.timestamp)
  }

  override def project(event: ChildFlowCancelled, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.CANCELLED, context.timestamp)
  }

  /**
   * Sets only the ended flag and touch time; flowState and the task rows are left unchanged.
   */
  override def project(event: FlowEnded, context: EventContext): Unit = {
    FlowWriter().updateOne(FlowQuery().flowId.is(event.flowId), FlowUpdate().ended.set(true).lastUpdatedTime.set(context.timestamp))
  }

  /**
   * Reset goes through the shared state path, so the flow's task rows also show RESET.
   */
  override def project(event: FlowReset, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.RESET, context.timestamp)
  }

  override def project(event: FlowResetLinked, context: EventContext): Unit = {
    // The browser store keeps no reset links.
  }

  override def project(event: FlowPendingCancelled, context: EventContext): Unit = {
    updateFlowState(event.flowId, FlowState.PENDING_CANCELLED, context.timestamp)
  }

  /**
   * The comment is attributed to the event's user as Info, then the flow row's lastUpdatedTime is
   * touched.
   */
  override def project(event: CommentAddedToFlow, context: EventContext): Unit = {
    val row = CommentRow(flowId = event.flowId, commentedBy = event.userName, createdTime = context.timestamp,
      commentType = CommentType.Info, commentLevel = CommentLevel.Flow, comment = event.comment)
    CommentWriter().insert(row)

    FlowWriter().updateOne(FlowQuery().flowId.is(event.flowId), FlowUpdate().lastUpdatedTime.set(context.timestamp))
  }

  override def project(event: FlowDocumentUpdated, context: EventContext): Unit = {
    // Shallow merge: keys in the event data replace existing keys of the same name.
    val flowRow = FlowQuery().flowId.is(event.flowId).findOne.get
    // For example, stored {a:1,b:2} with event data {b:3,c:4} gives {a:1,b:3,c:4}. A nested object
    // under a shared key is replaced whole. findOne.get above throws if the flow row is absent.
    val merged = JsonConverter.fromDbObject(flowRow.documentData) ++ Json.parse(event.data).asInstanceOf[JsObject]

    // The whole merged document is written back, not just the changed keys.
    val u = FlowUpdate().documentData.set(JsonConverter.toDbObject(merged)).lastUpdatedTime.set(context.timestamp)
    FlowWriter().updateOne(FlowQuery().flowId.is(event.flowId), u)
  }

  /**
   * An exception puts the flow in the exception queue, with a system comment that begins with the
   * event's class name.
   */
  private def flowException(event: ValeyStreamEvent, flowId: Id, text: String, ts: DateTime): Unit = {
    // For example, a FlowGenericException with messageType M and summary S gives the comment
    // "FlowGenericException Message: M S".
    val row = CommentRow(flowId = flowId, commentedBy = CommentOrigin.System.id, createdTime = ts, commentType = CommentType.Error,
      commentLevel = CommentLevel.Flow, comment = s"${event.getClass.getSimpleName} $text")
    CommentWriter().insert(row)
    // The comment is written first, then the state, which through updateFlowState also moves all
    // the flow's task rows to EXCEPTION_Q.
    updateFlowState(flowId, FlowState.EXCEPTION_Q, ts)
  }

  override def project(event: FlowGenericException, context: EventContext): Unit = {
    flowException(event, event.flowId, s"Message: ${event.messageType} ${event.summary}", context.timestamp)
  }

  override def project(event: FlowConnectorException, context: EventContext): Unit = {
    flowException(event, event.flowId, s"ConnectorName: ${event.connectorName} ${event.summary}", context.timestamp)
  }

  override def project(event: FlowListenerExceptionOccurred, context: EventContext): Unit = {
    flowException(event, event.flowId, s"EventName: ${event.eventName} ${event.summary}", context.timestamp)
  }

  override def project(event: FlowTaskInputCreationException, context: EventContext): Unit = {
    flowException(event, event.flowId, s"EventName: ${event.taskName} ${event.summary}", context.timestamp)
  }

  override def project(event: TaskCreationException, context: EventContext): Unit = {
    flowException(event, event.flowId, s"TaskName: ${event.taskName} ${event.summary}", context.timestamp)
  }

  /**
   * Each add inserts a new row, so a key can hold several values.
   */
  override def project(event: FlowTagAdded, context: EventContext): Unit = {
    TagWriter().insert(TagRow(flowId = event.flowId, key = event.key, value = event.value))
  }

  override def project(event: FlowTagRemoved, context: EventContext): Unit = {
    // The query has no taskId condition, so it also matches task-level tags of this flow that
    // share the key, whatever their value.
    TagWriter().remove(TagQuery().flowId.is(event.flowId).key.is(event.key))
  }

  override def project(event: FlowTagValueRemoved, context: EventContext): Unit = {
    // Adds the value to the key match, so other values under the key are left, but task-level tags
    // with this key and value still match.
    TagWriter().remove(TagQuery().flowId.is(event.flowId).key.is(event.key).value.is(event.value))
  }
}
