/*
 * Projects task-level stream events into browser task rows, task comments and tags. TaskCreated
 * inserts a row seeded from the flow row. Later events find the row by taskId and change its state
 * through one of three helpers: plain state only, ready-group state with readyTime, or end state
 * with end time and date. Comments go through addTaskComment, which looks up the task's name on
 * each call. TaskCreated needs its flow row already projected. TaskOutputSaved and TaskReassigned
 * need the task row, since they read it with get.
 */
package com.quamevex.browserquery.projector.browser

import com.iteration3.smile._
import com.iteration3.smile.stream.EventContext
import com.quamevex.browsermongo.comment.{CommentRow, CommentWriter}
import com.quamevex.browsermongo.flow.FlowQuery
import com.quamevex.browsermongo.tag.{TagQuery, TagRow, TagWriter}
import com.quamevex.browsermongo.task._
import com.quamevex.prism.enums.{CommentLevel, CommentOrigin, CommentType}
import com.quamevex.valey.enums.{TaskState, TaskType}
import com.quamevex.valeystream.stream._
import play.api.libs.json.{JsObject, Json}

/**
 * Browser task rows keep their own _id and carry the workflow's task id in taskId, so rows are
 * looked up by taskId. Their states follow the monitor projection's.
 */
object TaskBrowserProjectorCode extends BrowserProjector.TaskGroup {

  /**
   * Built fresh on each call; it matches taskId, not the row's own _id.
   */
  private def taskQuery(taskId: Id) = TaskQuery().taskId.is(taskId)

  /**
   * Leaves every time field untouched; used for reset, pending cancel and exceptions.
   */
  private def updateTaskState(taskId: Id, state: TaskState): Unit = {
    TaskWriter().updateOne(taskQuery(taskId), TaskUpdate().taskState.set(state))
  }

  /**
   * The ready-group states stamp readyTime with the event time.
   */
  private def updateTaskReadyState(taskId: Id, state: TaskState, ts: DateTime): Unit = {
    // readyTime is overwritten on each entry to the ready group. For example, TO_BE_PULLED after
    // RESOURCE_UNAVAILABLE restarts the ready time at the later event.
    TaskWriter().updateOne(taskQuery(taskId), TaskUpdate().taskState.set(state).readyTime.set(ts))
  }

  /**
   * Completed, force-completed and cancelled tasks get their end time and date.
   */
  private def updateTaskEnd(taskId: Id, state: TaskState, ts: DateTime): Unit = {
    // endDate is the event time as an India calendar date, written in the same update as the
    // state.
    TaskWriter().updateOne(taskQuery(taskId), TaskUpdate().taskState.set(state).endTime.set(ts).endDate.set(ts.toCalendarDateIndia))
  }

  /**
   * Task comments carry the task's name.
   */
  private def addTaskComment(flowId: Id, taskId: Id, commentedBy: String, commentType: CommentType, comment: String, ts: DateTime): Unit = {
    // taskName is found with map, not get, so a comment on a task with no row stores None instead
    // of throwing. Each comment costs an extra read.
    val row = CommentRow(flowId = flowId, taskId = Some(taskId), taskName = taskQuery(taskId).findOne.map(_.taskName),
      commentedBy = commentedBy, createdTime = ts, commentType = commentType, commentLevel = CommentLevel.Task, comment = comment)
    CommentWriter().insert(row)
  }

  override def project(event: TaskCreated, context: EventContext): Unit = {
    // Throws if the flow row is absent; team code, flow state and cid are copied from it.
    val flow = FlowQuery().flowId.is(event.flowId).findOne.get

    // fqFlowName comes from the event rather than the flow row. inputData must parse to a JSON
    // object, or the cast throws. readyTime stays null and taskOutput stays None until later
    // events set them.
    val row = TaskRow(
      flowId = event.flowId,
      fqFlowName = event.fqFlowName,
      teamCode = flow.teamCode,
      flowState = flow.flowState,
      cid = flow.cid,
      displayId = event.displayId,
      taskId = event.taskId,
      taskName = event.taskName,
      taskType = TaskType.withId(event.taskType),
      taskInput = JsonConverter.toDbObject(Json.parse(event.inputData).asInstanceOf[JsObject]),
      taskState = TaskState.CREATED,
      createdDate = context.timestamp.toCalendarDateIndia
    )
    // Every later task event finds this row by taskId, so they depend on this insert.
    TaskWriter().insert(row)
  }

  /**
   * These three ready states are the ones the API's READY_TASK_STATE_LIST groups as ready.
   */
  override def project(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit = {
    updateTaskReadyState(event.taskId, TaskState.TO_BE_ALLOCATED, context.timestamp)
  }

  override def project(event: ResourceUnavailble, context: EventContext): Unit = {
    updateTaskReadyState(event.taskId, TaskState.RESOURCE_UNAVAILABLE, context.timestamp)
  }

  override def project(event: TaskToBePulled, context: EventContext): Unit = {
    updateTaskReadyState(event.taskId, TaskState.TO_BE_PULLED, context.timestamp)
  }

  /**
   * readyTime is kept, so allocation does not reset when the task became ready.
   */
  override def project(event: TaskAllocated, context: EventContext): Unit = {
    val u = TaskUpdate().taskState.set(TaskState.ALLOCATED).allocatedTo.set(event.userName).allocatedTime.set(context.timestamp)
    TaskWriter().updateOne(taskQuery(event.taskId), u)
  }

  override def project(event: TaskStarted, context: EventContext): Unit = {
    // STARTED, along with PARTIALLY_COMPLETED set on output save, forms the started group in
    // STARTED_TASK_STATE_LIST.
    TaskWriter().updateOne(taskQuery(event.taskId), TaskUpdate().taskState.set(TaskState.STARTED).startedTime.set(context.timestamp))
  }

  override def project(event: TaskOutputSaved, context: EventContext): Unit = {
    val existingTaskRow = taskQuery(event.taskId).findOne.get
    // A task with no saved output merges into an empty object; given keys replace existing ones.
    val existingOutput = existingTaskRow.taskOutput.map(JsonConverter.fromDbObject).getOrElse(JsObject(Seq()))
    // For example, no saved output and event {x:1} gives {x:1}; a later {x:2,y:3} then gives
    // {x:2,y:3}. The get above throws if the task row is absent.
    val merged = existingOutput ++ Json.parse(event.output).asInstanceOf[JsObject]

    // Every save sets PARTIALLY_COMPLETED and writes back the whole merged output.
    val u = TaskUpdate().taskState.set(TaskState.PARTIALLY_COMPLETED).taskOutput.set(JsonConverter.toDbObject(merged))
    TaskWriter().updateOne(taskQuery(event.taskId), u)
  }

  override def project(event: TaskCompleted, context: EventContext): Unit = {
    updateTaskEnd(event.taskId, TaskState.COMPLETED, context.timestamp)
  }

  override def project(event: ChildTaskCompleted, context: EventContext): Unit = {
    updateTaskEnd(event.taskId, TaskState.COMPLETED, context.timestamp)
  }

  override def project(event: TaskForceCompleted, context: EventContext): Unit = {
    updateTaskEnd(event.taskId, TaskState.FORCE_COMPLETED, context.timestamp)
  }

  override def project(event: ChildTaskForceCompleted, context: EventContext): Unit = {
    updateTaskEnd(event.taskId, TaskState.FORCE_COMPLETED, context.timestamp)
  }

  override def project(event: TaskCancelled, context: EventContext): Unit = {
    // Unlike flow cancellation, a cancelled task gets an end time and date.
    updateTaskEnd(event.taskId, TaskState.CANCELLED, context.timestamp)
    // A comment is added only when a reason is present.
    event.reason.foreach(addTaskComment(event.flowId, event.taskId, CommentOrigin.System.id, CommentType.Warning, _, context.timestamp))
  }

  override def project(event: ChildTaskCancelled, context: EventContext): Unit = {
    updateTaskEnd(event.taskId, TaskState.CANCELLED, context.timestamp)
    // A child task's cancellation is projected exactly like a top-level one, including the
    // optional reason comment.
    event.reason.foreach(addTaskComment(event.flowId, event.taskId, CommentOrigin.System.id, CommentType.Warning, _, context.timestamp))
  }

  override def project(event: TaskReset, context: EventContext): Unit = {
    // Only the state changes; the end stamps and allocation stay as they were.
    updateTaskState(event.taskId, TaskState.RESET)
  }

  override def project(event: TaskPendingCancelled, context: EventContext): Unit = {
    updateTaskState(event.taskId, TaskState.PENDING_CANCELLED)
  }

  /**
   * An exception puts the task in the exception queue, with a system comment that begins with the
   * event's class name.
   */
  private def taskException(event: ValeyStreamEvent, flowId: Id, taskId: Id, text: String, ts: DateTime): Unit = {
    // The class name is joined with no separator, so each caller's text starts with a space. For
    // example, " Summary: S" gives "TaskMapException Summary: S".
    addTaskComment(flowId, taskId, CommentOrigin.System.id, CommentType.Error, event.getClass.getSimpleName + text, ts)
    // Only this task row changes state; the flow row and sibling tasks are not touched.
    updateTaskState(taskId, TaskState.EXCEPTION_Q)
  }

  override def project(event: TaskMapException, context: EventContext): Unit = {
    taskException(event, event.flowId, event.taskId, " Summary: " + event.summary, context.timestamp)
  }

  override def project(event: TaskReduceException, context: EventContext): Unit = {
    taskException(event, event.flowId, event.taskId, " Summary: " + event.summary, context.timestamp)
  }

  override def project(event: TaskListenerExceptionOccurred, context: EventContext): Unit = {
    taskException(event, event.flowId, event.taskId, " EventName: " + event.eventName + " " + event.summary, context.timestamp)
  }

  override def project(event: TaskGenericException, context: EventContext): Unit = {
    taskException(event, event.flowId, event.taskId, " Message: " + event.messageType + " " + event.summary, context.timestamp)
  }

  /**
   * Deallocation returns the task to a ready-group state and clears the allocation and any partial
   * output.
   */
  override def project(event: TaskDeallocated, context: EventContext): Unit = {
    // The task goes to RESOURCE_UNAVAILABLE with a new readyTime, and the allocatee, allocation
    // time and saved output are removed in the same update.
    val u = TaskUpdate().taskState.set(TaskState.RESOURCE_UNAVAILABLE).readyTime.set(context.timestamp)
      .allocatedTo.unset().allocatedTime.unset().taskOutput.unset()
    TaskWriter().updateOne(taskQuery(event.taskId), u)

    // With no actor name, the text starts with a space, for example " deallocated task from u1".
    addTaskComment(event.flowId, event.taskId, CommentOrigin.System.id, CommentType.Info,
      event.whoDidItUserName.getOrElse("") + " deallocated task from " + event.fromUserName, context.timestamp)
  }

  override def project(event: TaskReassigned, context: EventContext): Unit = {
    // Only the allocatee changes; taskState and allocatedTime keep their values from the first
    // allocation.
    TaskWriter().updateOne(taskQuery(event.taskId), TaskUpdate().allocatedTo.set(event.toUserName))

    // Read after the update and with get, so a missing task row throws here, after allocatedTo has
    // already been written.
    val taskName = taskQuery(event.taskId).findOne.get.taskName
    addTaskComment(event.flowId, event.taskId, CommentOrigin.System.id, CommentType.Info,
      event.whoDidItUserName.getOrElse("") + " reassigned task - " + taskName + " from " + event.fromUserName + " to " + event.toUserName, context.timestamp)
  }

  override def project(event: CommentAddedToTask, context: EventContext): Unit = {
    // Unlike system comments, this one is attributed to the event's user.
    addTaskComment(event.flowId, event.taskId, event.userName, CommentType.Info, event.comment, context.timestamp)
  }

  override def project(event: TaskTagAdded, context: EventContext): Unit = {
    // The row carries both ids, so the flow projector's key-only removals also match it.
    TagWriter().insert(TagRow(flowId = event.flowId, taskId = event.taskId.option, key = event.key, value = event.value))
  }

  override def project(event: TaskTagRemoved, context: EventContext): Unit = {
    // The taskId condition limits removal to this task's tags, leaving the flow's and other tasks'
    // tags under the same key.
    TagWriter().remove(TagQuery().flowId.is(event.flowId).taskId.is(event.taskId).key.is(event.key))
  }

  override def project(event: TaskTagValueRemoved, context: EventContext): Unit = {
    TagWriter().remove(TagQuery().flowId.is(event.flowId).taskId.is(event.taskId).key.is(event.key).value.is(event.value))
  }
}
