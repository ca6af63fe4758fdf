/*
 * Projects task lifecycle events into the read-side collections: task rows,
 * per-team/flow/task/priority summary counters, per-user daily completion counts, comments, tags
 * and task error records. Every handler that moves an existing task to a new state follows the
 * same order. It reads the task row as it stood before the event, writes the new state onto that
 * row, and then passes the old row to updateTaskSummary. That helper decrements the counter for
 * the old state and increments the counter for the new one. Handlers call `.get` on their lookups,
 * so they throw unless the task (and, for TaskCreated, the flow) was already projected. Error and
 * terminal handlers also flag the task's earlier TaskErrorRow entries as history.
 */
package com.quamevex.monitorquery.projector.monitor

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.stream.EventContext
import com.quamevex.monitormongo.comment.{CommentRow, CommentWriter}
import com.quamevex.monitormongo.flow.FlowQuery
import com.quamevex.monitormongo.tag.{TagQuery, TagRow, TagWriter}
import com.quamevex.monitormongo.task._
import com.quamevex.monitormongo.taskerror.{TaskErrorQuery, TaskErrorRow, TaskErrorUpdate, TaskErrorWriter}
import com.quamevex.monitormongo.tasksummary.{TaskSummaryQuery, TaskSummaryUpdate, TaskSummaryWriter}
import com.quamevex.monitormongo.usertasksummary.{UserTaskSummaryQuery, UserTaskSummaryUpdate, UserTaskSummaryWriter}
import com.quamevex.prism.enums.{CommentLevel, CommentOrigin, CommentType}
import com.quamevex.valey.enums.{TaskState, TaskType}
import com.quamevex.valeystream.stream._
import play.api.libs.json.{JsObject, Json}

/**
 * Holds no fields of its own; every piece of state these handlers share lives in the collections
 * reached through the writers and queries.
 */
object TaskMonitorProjectorCode extends MonitorProjector.TaskGroup {

  /**
   * Sets only taskState and lastUpdatedTime, for transitions that carry no phase-specific
   * timestamp (PENDING_CANCELLED, EXCEPTION_Q, RESET, EXIT_Q); it never touches the summary, so
   * each caller pairs it with updateTaskSummary.
   */
  private def updateTaskState(taskId: Id, state: TaskState, ts: DateTime) = {
    val q = TaskQuery.withId(taskId)

    val u = TaskUpdate()
      .taskState.set(state)
      .lastUpdatedTime.set(ts)

    TaskWriter().updateOne(q, u)
  }

  /**
   * Same as updateTaskState but also stamps readyTime; used for the three states that
   * updateTaskSummary counts under readyCount.
   */
  private def updateTaskReadyState(taskId: Id, state: TaskState, ts: DateTime) = {
    val q = TaskQuery.withId(taskId)

    val u = TaskUpdate()
      .taskState.set(state)
      .readyTime.set(ts)
      .lastUpdatedTime.set(ts)

    TaskWriter().updateOne(q, u)
  }

  /**
   * Moves one unit of the task's current-state counter from the old priority's summary bucket to
   * the new one, leaving the state unchanged. Example: an ALLOCATED task going from priority 3 to
   * 5 decrements allocatedCount on (team, flow, task, 3) and increments it on (team, flow, task,
   * 5). If both priorities are equal, the same document gets −1 then +1, a net zero.
   */
  private def updateTaskSummaryPriority(existingTaskRow: TaskRow, newPriority: Int): Unit = {
    val oldPriority = existingTaskRow.priority

    val oldPriorityQry = TaskSummaryQuery()
      .teamCode.is(existingTaskRow.teamCode)
      .fqFlowName.is(existingTaskRow.fqFlowName)
      .taskName.is(existingTaskRow.taskName)
      .priority.is(oldPriority)

    val newPriorityQry = TaskSummaryQuery()
      .teamCode.is(existingTaskRow.teamCode)
      .fqFlowName.is(existingTaskRow.fqFlowName)
      .taskName.is(existingTaskRow.taskName)
      .priority.is(newPriority)

    val updForOld = TaskSummaryUpdate()

    val updForNew = TaskSummaryUpdate()

    // The grouping of states into buckets mirrors updateTaskSummary, so counts moved here match
    // the counts that were added there; completedTodayCount is not moved between priorities.
    existingTaskRow.taskState match {
      case TaskState.TO_BE_ALLOCATED | TaskState.TO_BE_PULLED | TaskState.RESOURCE_UNAVAILABLE =>
        updForOld.readyCount.decrement(1)
        updForNew.readyCount.increment(1)

      case TaskState.ALLOCATED =>
        updForOld.allocatedCount.decrement(1)
        updForNew.allocatedCount.increment(1)

      case TaskState.STARTED | TaskState.PARTIALLY_COMPLETED =>
        updForOld.startedCount.decrement(1)
        updForNew.startedCount.increment(1)

      case TaskState.EXCEPTION_Q =>
        updForOld.exceptionCount.decrement(1)
        updForNew.exceptionCount.increment(1)

      case TaskState.EXIT_Q =>
        updForOld.exitQCount.decrement(1)
        updForNew.exitQCount.increment(1)

      // CREATED, terminal, PENDING_CANCELLED and RESET tasks have no counter bucket, so both
      // updates stay empty.
      case _ =>
    }

    // The old-priority write is a plain update, so no document is created for the old priority
    // when none matches. The new-priority write is an upsert, so the first task moved into a
    // priority creates that bucket.
    TaskSummaryWriter().updateOne(oldPriorityQry, updForOld)

    TaskSummaryWriter().upsertOne(newPriorityQry, updForNew)
  }

  /**
   * Both writes target one summary document keyed by the old row's team, flow, task name and
   * priority. The new-state bucket is incremented first, then the old-state bucket is decremented.
   * Example: STARTED to COMPLETED today gives completedTodayCount +1 and startedCount −1. A repeat
   * of the same state, such as a second output save on a PARTIALLY_COMPLETED task, gives
   * startedCount +1 then −1, leaving it unchanged.
   */
  private def updateTaskSummary(existingTaskRow: TaskRow, newState: TaskState, ts: DateTime): Unit = {
    val q = TaskSummaryQuery()
      .teamCode.is(existingTaskRow.teamCode)
      .fqFlowName.is(existingTaskRow.fqFlowName)
      .taskName.is(existingTaskRow.taskName)
      .priority.is(existingTaskRow.priority)

    val oldState = existingTaskRow.taskState

    val updForNewState = TaskSummaryUpdate()
    newState match {
      case TaskState.TO_BE_ALLOCATED | TaskState.TO_BE_PULLED | TaskState.RESOURCE_UNAVAILABLE =>
        updForNewState.readyCount.increment(1)

      case TaskState.ALLOCATED =>
        updForNewState.allocatedCount.increment(1)

      case TaskState.STARTED | TaskState.PARTIALLY_COMPLETED =>
        updForNewState.startedCount.increment(1)

      case TaskState.EXCEPTION_Q =>
        updForNewState.exceptionCount.increment(1)

      case TaskState.EXIT_Q =>
        updForNewState.exitQCount.increment(1)

      // Terminal states count only when the event's India calendar date equals today from
      // TimeService, so an event stamped on an earlier day adds nothing. Nothing in this method
      // ever decrements completedTodayCount.
      case TaskState.COMPLETED | TaskState.FORCE_COMPLETED | TaskState.CANCELLED =>
        if (ts.toCalendarDateIndia == Smile.grab[TimeService].todayAtIndia) {
          updForNewState.completedTodayCount.increment(1)
        }

      case _ =>
    }

    TaskSummaryWriter().upsertOne(q, updForNewState)

    val updForOldState = TaskSummaryUpdate()
    // There is no terminal-state case on the old side, so leaving COMPLETED, FORCE_COMPLETED or
    // CANCELLED decrements nothing. Leaving CREATED decrements nothing either, so a task's first
    // ready transition only increments.
    oldState match {
      case TaskState.TO_BE_ALLOCATED | TaskState.TO_BE_PULLED | TaskState.RESOURCE_UNAVAILABLE =>
        updForOldState.readyCount.decrement(1)

      case TaskState.ALLOCATED =>
        updForOldState.allocatedCount.decrement(1)

      case TaskState.STARTED | TaskState.PARTIALLY_COMPLETED =>
        updForOldState.startedCount.decrement(1)

      case TaskState.EXCEPTION_Q =>
        updForOldState.exceptionCount.decrement(1)

      case TaskState.EXIT_Q =>
        updForOldState.exitQCount.decrement(1)

      case _ =>
    }

    TaskSummaryWriter().upsertOne(q, updForOldState)
  }

  /**
   * Writes a task-level comment authored by the system origin id rather than by a user; it is used
   * for cancellation reasons, deallocation/reassignment notes and exception summaries.
   */
  private def addTaskComment(flowId: Id,
                             taskId: Id,
                             commentType: CommentType,
                             reason: String,
                             ts: DateTime) = {
    val row = CommentRow(flowId = flowId,
      taskId = Some(taskId),
      commentedBy = CommentOrigin.System.id,
      createdTime = ts,
      commentType = commentType,
      commentLevel = CommentLevel.Task,
      comment = reason)

    CommentWriter().insert(row)
  }

  /**
   * The flow must already be projected, because team code, cid and flow creation date are copied
   * from it. inputData must parse as a JSON object: invalid JSON makes Json.parse throw, and an
   * array or scalar fails the asInstanceOf cast. No summary write is made, because CREATED has no
   * counter.
   */
  override def project(event: TaskCreated, context: EventContext): Unit = {
    val flow = FlowQuery.withId(event.flowId).findOne().get

    val row = TaskRow(
      _id = event.taskId,
      taskName = event.taskName,
      taskType = TaskType.withId(event.taskType),
      flowId = event.flowId,
      displayId = event.displayId,
      teamCode = flow.teamCode,
      fqFlowName = event.fqFlowName,
      cid = flow.cid,
      taskInput = JsonConverter.toDbObject(Json.parse(event.inputData).asInstanceOf[JsObject]),
      taskState = TaskState.CREATED,
      createdDate = context.timestamp.toCalendarDateIndia,
      flowCreatedDate = flow.createdDate,
      lastUpdatedTime = context.timestamp,
      priority = event.priority,
      parentTaskId = event.parentTaskId
    )

    TaskWriter().insert(row)
  }

  /**
   * Inserts a new row on each event, with no lookup, so adding the same key and value twice leaves
   * two tag rows.
   */
  override def project(event: TaskTagAdded, context: EventContext): Unit = {
    val row = TagRow(flowId = event.flowId,
      taskId = event.taskId.option,
      key = event.key,
      value = event.value)

    TagWriter().insert(row)
  }

  /**
   * Matches on flow, task and key only, so it removes every value stored under that key;
   * TaskTagValueRemoved below also matches the value and removes just that pair.
   */
  override def project(event: TaskTagRemoved, context: EventContext): Unit = {
    val q = TagQuery()
      .flowId.is(event.flowId)
      .taskId.is(event.taskId)
      .key.is(event.key)

    TagWriter().remove(q)
  }

  override def project(event: TaskTagValueRemoved, context: EventContext): Unit = {
    val q = TagQuery()
      .flowId.is(event.flowId)
      .taskId.is(event.taskId)
      .key.is(event.key)
      .value.is(event.value)

    TagWriter().remove(q)
  }

  /**
   * The row is read before updateTaskReadyState so that updateTaskSummary sees the previous state
   * and decrements the right counter; reading afterwards would decrement the new state instead.
   */
  override def project(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit = {
    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get
    updateTaskReadyState(event.taskId, TaskState.TO_BE_ALLOCATED, context.timestamp)
    updateTaskSummary(taskRowBefore, TaskState.TO_BE_ALLOCATED, context.timestamp)
  }

  override def project(event: ResourceUnavailble, context: EventContext): Unit = {
    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get
    updateTaskReadyState(event.taskId, TaskState.RESOURCE_UNAVAILABLE, context.timestamp)
    updateTaskSummary(taskRowBefore, TaskState.RESOURCE_UNAVAILABLE, context.timestamp)
  }

  override def project(event: TaskToBePulled, context: EventContext): Unit = {
    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get
    updateTaskReadyState(event.taskId, TaskState.TO_BE_PULLED, context.timestamp)
    updateTaskSummary(taskRowBefore, TaskState.TO_BE_PULLED, context.timestamp)
  }

  /**
   * Records who holds the task and when it was allocated; the same query object is reused for the
   * read and for the update.
   */
  override def project(event: TaskAllocated, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .taskState.set(TaskState.ALLOCATED)
      .allocatedTo.set(event.userName)
      .allocatedTime.set(context.timestamp)
      .lastUpdatedTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    updateTaskSummary(taskRowBefore, TaskState.ALLOCATED, context.timestamp)
  }

  /**
   * Starting stamps lastUserActivityTime as well as startedTime, marking user work on the task.
   */
  override def project(event: TaskStarted, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .taskState.set(TaskState.STARTED)
      .startedTime.set(context.timestamp)
      .lastUpdatedTime.set(context.timestamp)
      .lastUserActivityTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    updateTaskSummary(taskRowBefore, TaskState.STARTED, context.timestamp)
  }

  /**
   * Output is accumulated across saves rather than replaced. An absent stored output starts from
   * an empty object. The incoming text must be a JSON object, or the cast throws.
   */
  override def project(event: TaskOutputSaved, context: EventContext): Unit = {
    val existingTaskRow = TaskQuery.withId(event.taskId).findOne().get
    val existingOutput = existingTaskRow.taskOutput.map(JsonConverter.fromDbObject).getOrElse(JsObject(Seq()))
    val givenOutput = Json.parse(event.output).asInstanceOf[JsObject]

    // merge existing and the one that is coming
    val merged = existingOutput ++ givenOutput

    val q = TaskQuery.withId(event.taskId)

    val u = TaskUpdate()
      .taskState.set(TaskState.PARTIALLY_COMPLETED)
      .taskOutput.set(JsonConverter.toDbObject(merged))
      .lastUpdatedTime.set(context.timestamp)
      .lastUserActivityTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    updateTaskSummary(existingTaskRow, TaskState.PARTIALLY_COMPLETED, context.timestamp)
  }

  /**
   * The pre-event row is passed to updateTaskCompletedCount so the completion is credited to the
   * user who held the task. Unlike the force and child variants below, this one also stamps
   * lastUserActivityTime.
   */
  override def project(event: TaskCompleted, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .taskState.set(TaskState.COMPLETED)
      .endTime.set(context.timestamp)
      .endDate.set(context.timestamp.toCalendarDateIndia)
      .lastUpdatedTime.set(context.timestamp)
      .lastUserActivityTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    // Completion clears the task from the active error list by flagging all its error rows as
    // history.
    markErrorAsHistory(event.taskId)

    updateTaskSummary(taskRowBefore, TaskState.COMPLETED, context.timestamp)

    updateTaskCompletedCount(taskRowBefore, context.timestamp.toCalendarDateIndia)
  }

  /**
   * Same writes as TaskCompleted except that lastUserActivityTime is left as it was, and the end
   * state is FORCE_COMPLETED.
   */
  override def project(event: TaskForceCompleted, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .taskState.set(TaskState.FORCE_COMPLETED)
      .endTime.set(context.timestamp)
      .endDate.set(context.timestamp.toCalendarDateIndia)
      .lastUpdatedTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    markErrorAsHistory(event.taskId)

    updateTaskSummary(taskRowBefore, TaskState.FORCE_COMPLETED, context.timestamp)

    updateTaskCompletedCount(taskRowBefore, context.timestamp.toCalendarDateIndia)
  }

  override def project(event: ChildTaskForceCompleted, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .taskState.set(TaskState.FORCE_COMPLETED)
      .endTime.set(context.timestamp)
      .endDate.set(context.timestamp.toCalendarDateIndia)
      .lastUpdatedTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    markErrorAsHistory(event.taskId)

    updateTaskSummary(taskRowBefore, TaskState.FORCE_COMPLETED, context.timestamp)

    updateTaskCompletedCount(taskRowBefore, context.timestamp.toCalendarDateIndia)
  }

  override def project(event: ChildTaskCompleted, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .taskState.set(TaskState.COMPLETED)
      .endTime.set(context.timestamp)
      .endDate.set(context.timestamp.toCalendarDateIndia)
      .lastUpdatedTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    markErrorAsHistory(event.taskId)

    updateTaskSummary(taskRowBefore, TaskState.COMPLETED, context.timestamp)

    updateTaskCompletedCount(taskRowBefore, context.timestamp.toCalendarDateIndia)
  }

  /**
   * The reason is optional; a Warning comment is written only when one is present. Cancellation
   * calls no updateTaskCompletedCount, so user daily counts exclude cancelled tasks, although
   * updateTaskSummary still adds them to completedTodayCount.
   */
  override def project(event: ChildTaskCancelled, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .taskState.set(TaskState.CANCELLED)
      .endTime.set(context.timestamp)
      .endDate.set(context.timestamp.toCalendarDateIndia)
      .lastUpdatedTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    event.reason.foreach {
      addTaskComment(event.flowId, event.taskId, CommentType.Warning, _, context.timestamp)
    }

    markErrorAsHistory(event.taskId)

    updateTaskSummary(taskRowBefore, TaskState.CANCELLED, context.timestamp)
  }

  /**
   * Stores the user's comment as an Info comment. The task row must exist even though only its
   * allocatedTo is read.
   */
  override def project(event: CommentAddedToTask, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val task = q.findOne().get

    val row = CommentRow(
      flowId = event.flowId,
      taskId = event.taskId.option,
      commentedBy = event.userName,
      createdTime = context.timestamp,
      commentType = CommentType.Info,
      commentLevel = CommentLevel.Task,
      comment = event.comment)

    CommentWriter().insert(row)

    val u = TaskUpdate().lastUpdatedTime.set(context.timestamp)

    // Activity time moves only when the commenter is the user the task is allocated to; comments
    // from anyone else bump just lastUpdatedTime.
    if (task.allocatedTo.contains(event.userName))
      // The result of set is discarded, so this relies on the update builder recording the field
      // on u itself, as the summary helpers also do with their counters.
      u.lastUserActivityTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)
  }

  override def project(event: TaskCancelled, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .taskState.set(TaskState.CANCELLED)
      .endTime.set(context.timestamp)
      .endDate.set(context.timestamp.toCalendarDateIndia)
      .lastUpdatedTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    event.reason.foreach {
      addTaskComment(event.flowId, event.taskId, CommentType.Warning, _, context.timestamp)
    }

    markErrorAsHistory(event.taskId)

    updateTaskSummary(taskRowBefore, TaskState.CANCELLED, context.timestamp)
  }

  override def project(event: TaskPendingCancelled, context: EventContext): Unit = {
    // Looks the row up with findById rather than withId(...).findOne, but as elsewhere it must
    // exist before the state is overwritten.
    val taskRowBefore = TaskQuery.findById(event.taskId).get

    updateTaskState(event.taskId, TaskState.PENDING_CANCELLED, context.timestamp)

    updateTaskSummary(taskRowBefore, TaskState.PENDING_CANCELLED, context.timestamp)
  }

  /**
   * Changes only the priority; the state stays the same, so the summary work is a move between
   * priority buckets rather than between state counters.
   */
  override def project(event: TaskPriorityChanged, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .priority.set(event.to)
      .lastUpdatedTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    updateTaskSummaryPriority(taskRowBefore, event.to)
  }

  /**
   * Returns the task to RESOURCE_UNAVAILABLE and clears the allocation, the user activity time and
   * the saved output, so any partial output from the previous holder is dropped.
   */
  override def project(event: TaskDeallocated, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val taskRowBefore = q.findOne().get

    val u = TaskUpdate()
      .taskState.set(TaskState.RESOURCE_UNAVAILABLE)
      .readyTime.set(context.timestamp)
      .allocatedTo.unset()
      .allocatedTime.unset()
      .lastUserActivityTime.unset()
      .taskOutput.unset()
      .lastUpdatedTime.set(context.timestamp)

    TaskWriter().updateOne(q, u)

    // When whoDidItUserName is absent, the empty string leaves the note starting with "
    // deallocated task from".
    addTaskComment(event.flowId, event.taskId, CommentType.Info,
      event.whoDidItUserName.getOrElse("") + " deallocated task from " + event.fromUserName, context.timestamp)

    updateTaskSummary(taskRowBefore, TaskState.RESOURCE_UNAVAILABLE, context.timestamp)
  }

  /**
   * Changes only allocatedTo: the state, lastUpdatedTime and summary counters are untouched,
   * because the task stays ALLOCATED.
   */
  override def project(event: TaskReassigned, context: EventContext): Unit = {
    val q = TaskQuery.withId(event.taskId)

    val u = TaskUpdate()
      .allocatedTo.set(event.toUserName)

    TaskWriter().updateOne(q, u)

    // The task name is read after the update, which did not change it; the lookup throws if the
    // task is gone.
    addTaskComment(event.flowId, event.taskId, CommentType.Info,
      event.whoDidItUserName.getOrElse("") + " reassigned task - " + q.findOne().get.taskName + " from " + event.fromUserName + " to " + event.toUserName, context.timestamp)
  }

  /**
   * The comment text starts with the event's runtime class name, for example
   * "TaskExecutionException Summary: …". The comment is written before the state change, then the
   * old row is read for the summary, and finally an error record with the summary and details is
   * added.
   */
  override def project(event: TaskExecutionException, context: EventContext): Unit = {
    val comment = event.getClass.getSimpleName + " Summary: " + event.summary

    addTaskComment(event.flowId, event.taskId, CommentType.Error, comment, context.timestamp)

    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get

    updateTaskState(event.taskId, TaskState.EXCEPTION_Q, context.timestamp)

    updateTaskSummary(taskRowBefore, TaskState.EXCEPTION_Q, context.timestamp)

    addExceptionQInTaskError(event.taskId, event.details, event.summary, context.timestamp)
  }

  override def project(event: TaskMapException, context: EventContext): Unit = {
    val comment = event.getClass.getSimpleName + " Summary: " + event.summary

    addTaskComment(event.flowId, event.taskId, CommentType.Error, comment, context.timestamp)

    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get

    updateTaskState(event.taskId, TaskState.EXCEPTION_Q, context.timestamp)

    updateTaskSummary(taskRowBefore, TaskState.EXCEPTION_Q, context.timestamp)

    addExceptionQInTaskError(event.taskId, event.details, event.summary, context.timestamp)
  }

  override def project(event: TaskReduceException, context: EventContext): Unit = {
    val comment = event.getClass.getSimpleName + " Summary: " + event.summary

    addTaskComment(event.flowId, event.taskId, CommentType.Error, comment, context.timestamp)

    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get

    updateTaskState(event.taskId, TaskState.EXCEPTION_Q, context.timestamp)

    updateTaskSummary(taskRowBefore, TaskState.EXCEPTION_Q, context.timestamp)

    addExceptionQInTaskError(event.taskId, event.details, event.summary, context.timestamp)
  }

  /**
   * Same flow as the other exception handlers, but the comment embeds the listener event name
   * instead of the word "Summary:".
   */
  override def project(event: TaskListenerExceptionOccurred, context: EventContext): Unit = {
    val comment = event.getClass.getSimpleName + " EventName: " + event.eventName + " " + event.summary

    addTaskComment(event.flowId, event.taskId, CommentType.Error, comment, context.timestamp)

    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get

    updateTaskState(event.taskId, TaskState.EXCEPTION_Q, context.timestamp)

    updateTaskSummary(taskRowBefore, TaskState.EXCEPTION_Q, context.timestamp)

    addExceptionQInTaskError(event.taskId, event.details, event.summary, context.timestamp)
  }

  /**
   * Here the comment embeds the message type; the error record still uses summary and details.
   */
  override def project(event: TaskGenericException, context: EventContext): Unit = {
    val comment = event.getClass.getSimpleName + " Message: " + event.messageType + " " + event.summary

    addTaskComment(event.flowId, event.taskId, CommentType.Error, comment, context.timestamp)

    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get

    updateTaskState(event.taskId, TaskState.EXCEPTION_Q, context.timestamp)

    updateTaskSummary(taskRowBefore, TaskState.EXCEPTION_Q, context.timestamp)

    addExceptionQInTaskError(event.taskId, event.details, event.summary, context.timestamp)
  }

  /**
   * Counts completions per India calendar day, team, task name and user. A task with no
   * allocatedTo is credited to "System". The upsert creates the day's document on its first
   * completion.
   */
  private def updateTaskCompletedCount(taskRow: TaskRow, completedDate: CalendarDate) = {
    val q = UserTaskSummaryQuery()
      .date.is(completedDate)
      .teamCode.is(taskRow.teamCode)
      .taskName.is(taskRow.taskName)
      .allocatedTo.is(taskRow.allocatedTo.getOrElse("System"))

    val u = UserTaskSummaryUpdate()
      .completedToday.increment(1)

    UserTaskSummaryWriter().upsertOne(q, u)
  }

  /**
   * RESET has no counter bucket, so the summary update only decrements the old state's count.
   */
  override def project(event: TaskReset, context: EventContext): Unit = {
    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get

    updateTaskState(event.taskId, TaskState.RESET, context.timestamp)

    updateTaskSummary(taskRowBefore, TaskState.RESET, context.timestamp)
  }

  /**
   * Unlike the exception handlers, no comment is written; the failed constraints are stored in the
   * error record instead.
   */
  override def project(event: TaskExitCheckFailed, context: EventContext): Unit = {
    val taskRowBefore = TaskQuery.withId(event.taskId).findOne().get

    updateTaskState(event.taskId, TaskState.EXIT_Q, context.timestamp)

    updateTaskSummary(taskRowBefore, TaskState.EXIT_Q, context.timestamp)

    addExitQInTaskError(event.taskId, event.constraintList, context.timestamp)
  }

  /**
   * Earlier error rows are flagged as history first, so only the row inserted here stays active.
   * The task is read after the caller set EXIT_Q, so outputData holds the output current at
   * failure.
   */
  private def addExitQInTaskError(taskId: Id, constraintList: List[String], timestamp: DateTime): Unit = {
    markErrorAsHistory(taskId)

    val task = TaskQuery.withId(taskId).findOne().get

    val row = TaskErrorRow(
      taskId = taskId,
      flowId = task.flowId,
      state = TaskState.EXIT_Q,
      outputData = task.taskOutput,
      constraintList = constraintList,
      errorTime = timestamp,
      errorDate = timestamp.toCalendarDateIndia)

    TaskErrorWriter().insert(row)
  }

  // summary and details to store the exception occurred within task execution
  private def addExceptionQInTaskError(taskId: Id, details: String, summary: String, timestamp: DateTime): Unit = {
    markErrorAsHistory(taskId)

    // Builds the row from the matched task's flow id and current output, with the summary and
    // details passed in from the exception event.
    TaskQuery.withId(taskId).find().map { task =>
      val row = TaskErrorRow(
        taskId = taskId,
        flowId = task.flowId,
        state = TaskState.EXCEPTION_Q,
        summary = Some(summary),
        details = Some(details),
        outputData = task.taskOutput,
        errorTime = timestamp,
        errorDate = timestamp.toCalendarDateIndia)

      TaskErrorWriter().insert(row)
    }
  }

  /**
   * Flags every error row of the task as history, including rows already flagged; when the task
   * has no error rows, nothing changes.
   */
  private def markErrorAsHistory(taskId: Id): Unit = {
    // the task shouldn't be in error list any more
    val errorQ = TaskErrorQuery()
      .taskId.is(taskId)

    val errorU = TaskErrorUpdate()
      .isHistory.set(true)

    TaskErrorWriter().updateMulti(errorQ, errorU)
  }

}
