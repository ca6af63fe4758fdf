/*
 * Declares the events of the ValeyStream as case classes under one marker trait, plus an object
 * published after each append. Flow events carry a flowId, and task events carry both flowId and
 * taskId, so a reader can file a task event under its flow. Document, input and output payloads
 * travel as JSON strings that readers parse. Exception events keep a short summary, used in
 * comments and mail subjects, apart from the longer details.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{Id, Message}
import com.iteration3.smile.stream.Event

/**
 * The supertype of every event of the ValeyStream, which the workflow engine appends as a flow and its
 * tasks move. The projectors and processors take the events by their class's simple name.
 */
trait ValeyStreamEvent extends Event with Message

/**
 * Published on the actor system's event stream after each append to the ValeyStream.
 */
case object ValeyStreamEventAppendIndicator

/**
 * FlowContext takes the flow name as the part of fqFlowName after the last "::", so
 * "Claims::Claim" gives "Claim", and it parses documentData as the starting JSON object of the
 * document.
 */
case class FlowCreated(flowId: Id, displayId: String, cid: String, fqFlowName: String, netName: String, teamCode: Option[String], source: Option[String], documentData: String, parentTaskId: Option[Id], priority: Int) extends ValeyStreamEvent
case class FlowTagAdded(flowId: Id, key: String, value: String) extends ValeyStreamEvent
case class FlowTagRemoved(flowId: Id, key: String) extends ValeyStreamEvent
case class FlowTagValueRemoved(flowId: Id, key: String, value: String) extends ValeyStreamEvent
case class FlowCompleted(flowId: Id) extends ValeyStreamEvent
case class ChildFlowCompleted(flowId: Id) extends ValeyStreamEvent
/**
 * The browser projection sets FORCE_COMPLETED with today's end date, whereas FlowCancelled sets
 * CANCELLED and leaves the flow's end date empty.
 */
case class FlowForceCompleted(flowId: Id) extends ValeyStreamEvent
case class ChildFlowForceCompleted(flowId: Id) extends ValeyStreamEvent
case class FlowCancelled(flowId: Id) extends ValeyStreamEvent
case class ChildFlowCancelled(flowId: Id) extends ValeyStreamEvent
case class FlowEnded(flowId: Id) extends ValeyStreamEvent
case class FlowReset(flowId: Id) extends ValeyStreamEvent
/**
 * When the monitor projection gets a link whose old id is the new id of an earlier link, the
 * earlier row is replaced: A to B followed by B to C leaves a single row, new C and old B.
 */
case class FlowResetLinked(flowId: Id, newFlowId: Id) extends ValeyStreamEvent
case class CommentAddedToFlow(flowId: Id, userName: String, comment: String) extends ValeyStreamEvent
/**
 * Merged shallowly: each top-level key of data replaces the document's, so {"b":{"x":1}} updated
 * by {"b":{"y":2}} gives {"b":{"y":2}}, and keys not named stay.
 */
case class FlowDocumentUpdated(flowId: Id, data: String) extends ValeyStreamEvent
case class FlowPendingCancelled(flowId: Id) extends ValeyStreamEvent
case class FlowPriorityChanged(flowId: Id, from: Int, to: Int) extends ValeyStreamEvent
case class FlowExitCheckFailed(flowId: Id, constraintList: List[String]) extends ValeyStreamEvent
case class FlowGenericException(flowId: Id, messageType: String, summary: String, details: String) extends ValeyStreamEvent
case class FlowConnectorException(flowId: Id, connectorName: String, summary: String, details: String) extends ValeyStreamEvent
case class FlowListenerExceptionOccurred(flowId: Id, eventName: String, summary: String, details: String) extends ValeyStreamEvent
case class FlowTaskInputCreationException(flowId: Id, taskName: String, summary: String, details: String) extends ValeyStreamEvent
case class FlowExitCheckException(flowId: Id, summary: String, details: String) extends ValeyStreamEvent
case class FlowTimeoutExceptionOccurred(flowId: Id, summary: String, details: String) extends ValeyStreamEvent
case class TaskCreationException(flowId: Id, taskName: String, summary: String, details: String) extends ValeyStreamEvent
/**
 * inputData is the JSON the support mail shows for an exception on this task; taskType carries a
 * value like TaskType's "Human" id.
 */
case class TaskCreated(flowId: Id, taskId: Id, taskName: String, taskType: String, displayId: String, fqFlowName: String, inputData: String, priority: Int, parentTaskId: Option[Id]) extends ValeyStreamEvent
case class TaskTagAdded(flowId: Id, taskId: Id, key: String, value: String) extends ValeyStreamEvent
case class TaskTagRemoved(flowId: Id, taskId: Id, key: String) extends ValeyStreamEvent
case class TaskTagValueRemoved(flowId: Id, taskId: Id, key: String, value: String) extends ValeyStreamEvent
case class TaskToBeAllocatedBySupervisor(flowId: Id, taskId: Id) extends ValeyStreamEvent
/**
 * After this event the dashboard counts the task as ready.
 */
case class ResourceUnavailble(flowId: Id, taskId: Id) extends ValeyStreamEvent
case class TaskToBePulled(flowId: Id, taskId: Id) extends ValeyStreamEvent
case class TaskAllocated(flowId: Id, taskId: Id, userName: String) extends ValeyStreamEvent
case class TaskStarted(flowId: Id, taskId: Id) extends ValeyStreamEvent
/**
 * Successive outputs merge by key: {"a":1,"b":2} then {"b":3} leaves {"a":1,"b":3}, and the
 * browser projection marks the task PARTIALLY_COMPLETED.
 */
case class TaskOutputSaved(flowId: Id, taskId: Id, output: String) extends ValeyStreamEvent
case class TaskCompleted(flowId: Id, taskId: Id) extends ValeyStreamEvent
case class TaskForceCompleted(flowId: Id, taskId: Id) extends ValeyStreamEvent
case class ChildTaskForceCompleted(flowId: Id, taskId: Id) extends ValeyStreamEvent
case class ChildTaskCompleted(flowId: Id, taskId: Id) extends ValeyStreamEvent
case class ChildTaskCancelled(flowId: Id, taskId: Id, reason: Option[String]) extends ValeyStreamEvent
case class CommentAddedToTask(flowId: Id, taskId: Id, userName: String, comment: String) extends ValeyStreamEvent
case class TaskCancelled(flowId: Id, taskId: Id, reason: Option[String]) extends ValeyStreamEvent
case class TaskReset(flowId: Id, taskId: Id) extends ValeyStreamEvent
case class TaskPendingCancelled(flowId: Id, taskId: Id) extends ValeyStreamEvent
/**
 * The monitor projection moves the task's count from the summary row for the from priority to the
 * row for the to priority, for example a ready count from 1 to 5.
 */
case class TaskPriorityChanged(flowId: Id, taskId: Id, from: Int, to: Int) extends ValeyStreamEvent
case class TaskDeallocated(flowId: Id, taskId: Id, fromUserName: String, whoDidItUserName: Option[String]) extends ValeyStreamEvent
/**
 * The browser projection turns this into the task comment "<whoDidIt> reassigned task - <task
 * name> from <from> to <to>".
 */
case class TaskReassigned(flowId: Id, taskId: Id, fromUserName: String, toUserName: String, whoDidItUserName: Option[String]) extends ValeyStreamEvent
case class TaskExitCheckFailed(flowId: Id, taskId: Id, constraintList: List[String]) extends ValeyStreamEvent
case class TaskExecutionException(flowId: Id, taskId: Id, summary: String, details: String) extends ValeyStreamEvent
/**
 * The monitor projection moves the task to EXCEPTION_Q and keeps one error row per event, with
 * older rows marked history. The mail-support processor mails support unless the taskId names no
 * created task.
 */
case class TaskMapException(flowId: Id, taskId: Id, summary: String, details: String) extends ValeyStreamEvent
case class TaskReduceException(flowId: Id, taskId: Id, summary: String, details: String) extends ValeyStreamEvent
case class TaskListenerExceptionOccurred(flowId: Id, taskId: Id, eventName: String, summary: String, details: String) extends ValeyStreamEvent
case class TaskGenericException(flowId: Id, taskId: Id, messageType: String, summary: String, details: String) extends ValeyStreamEvent
case class TaskExitCheckException(flowId: Id, taskId: Id, summary: String, details: String) extends ValeyStreamEvent
case class TaskTimeoutExceptionOccurred(flowId: Id, taskId: Id, summary: String, details: String) extends ValeyStreamEvent
