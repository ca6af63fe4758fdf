/*
 * Checks the rows the browser projection writes for flows, tasks, comments and tags. The first
 * test appends to the live stream with the module running. The others feed events straight to
 * BrowserProjectorHandler and read the rows without waiting. The last checks that a failing event
 * stops the controller and asks for a restart 300 seconds later.
 */
package com.quamevex.backend

import com.iteration3.Smile
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.stream.{Event, EventContext}
import com.iteration3.smile.{DateTime, TimeService}
import com.mongodb.BasicDBObject
import com.quamevex.backend.TestBackEnd.eventually
import com.quamevex.browsermongo.comment.CommentQuery
import com.quamevex.browsermongo.flow.FlowQuery
import com.quamevex.browsermongo.tag.TagQuery
import com.quamevex.browsermongo.task.TaskQuery
import com.quamevex.browserquery.BrowserQueryObject
import com.quamevex.browserquery.projector.browser.BrowserProjectorHandler
import com.quamevex.prism.enums.{CommentLevel, CommentType}
import com.quamevex.valey.enums.{FlowState, TaskState}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import org.junit.Assert._
import org.junit.{Before, Test}

class BrowserProjectionTest {

  @Before def clean(): Unit = TestBackEnd.clean()

  /**
   * JUnit builds a new instance per test, so each test gets fresh ids.
   */
  private val (doneFlow, openFlow) = (new ObjectId, new ObjectId)
  private val (doneTask, readyTask, allocatedTask, startedTask) = (new ObjectId, new ObjectId, new ObjectId, new ObjectId)
  /**
   * Dates are compared against TimeService's current India day.
   */
  private def today = Smile.grab[TimeService].todayAtIndia
  private def flowCreated(flowId: ObjectId) =
    FlowCreated(flowId, "F-1", "c-1", "Claims::Claim", "net", Some("T1"), None, "{}", None, 1)
  private def taskCreated(flowId: ObjectId, taskId: ObjectId, taskName: String) =
    TaskCreated(flowId, taskId, taskName, "Human", "T-1", "Claims::Claim", """{"claim":7}""", 1, None)
  private def task(taskId: ObjectId) = TaskQuery().taskId.is(taskId).findOne.get
  private def flow(flowId: ObjectId) = FlowQuery().flowId.is(flowId).findOne.get

  /**
   * Numbers the events from 1 in order and fails the test if the handler reports any of them
   * unhandled.
   */
  private def handle(events: Event*): Unit = events.zipWithIndex.foreach { case (event, index) =>
    assertTrue(BrowserProjectorHandler.handleGeneric(event, new EventContext(index + 1, DateTime.now, None), SmileActorController.NoController))
  }

  @Test def eventsAppendedToTheStreamEndAsTheRowsTheDashboardReads(): Unit = {
    BrowserQueryObject.lifecycle.start()
    try {
      List(flowCreated(doneFlow), taskCreated(doneFlow, doneTask, "Review"), TaskToBePulled(doneFlow, doneTask), TaskAllocated(doneFlow, doneTask, "ann"),
        TaskStarted(doneFlow, doneTask), TaskCompleted(doneFlow, doneTask), FlowCompleted(doneFlow), FlowEnded(doneFlow),
        flowCreated(openFlow), taskCreated(openFlow, readyTask, "Review"), taskCreated(openFlow, allocatedTask, "Review"),
        taskCreated(openFlow, startedTask, "Pay"), TaskToBeAllocatedBySupervisor(openFlow, readyTask), TaskAllocated(openFlow, allocatedTask, "bob"),
        TaskAllocated(openFlow, startedTask, "bob"), TaskStarted(openFlow, startedTask), CommentAddedToTask(openFlow, startedTask, "bob", "on it"),
        FlowTagAdded(openFlow, "region", "north")).foreach(ValeyStreamWriter.append)
      // Waits for the row of the last event appended before the module is stopped.
      assertTrue(eventually(TagQuery().flowId.is(openFlow).exists))
    } finally BrowserQueryObject.lifecycle.stop()

    val flows = FlowQuery().teamCode.is("T1")
    // Each count copies the team-T1 query before adding its own condition: one flow is still
    // CREATED, two were created today and one ended today.
    assertEquals(List(1, 2, 1), List(flows.copy.flowState.is(FlowState.CREATED).count, flows.copy.createdDate.is(today).count,
      flows.copy.endDate.is(today).count))
    // FlowEnded sets ended on the flow, and the flow's completion reaches its task's flowState.
    assertEquals((Some(true), FlowState.COMPLETED), (flow(doneFlow).ended, task(doneTask).flowState))
    val tasks = TaskQuery().teamCode.is("T1")
    // Ready covers both waiting states; the done task passed through TO_BE_PULLED but counts only
    // as ended today.
    assertEquals(List(1, 1, 1, 1), List(tasks.copy.taskState.in(List(TaskState.TO_BE_ALLOCATED, TaskState.TO_BE_PULLED)).count,
      tasks.copy.taskState.is(TaskState.ALLOCATED).count, tasks.copy.taskState.is(TaskState.STARTED).count, tasks.copy.endDate.is(today).count))
    // Task rows copy cid and flow state from their flow.
    assertEquals((Some("bob"), FlowState.CREATED, "c-1"), (task(allocatedTask).allocatedTo, task(allocatedTask).flowState, task(allocatedTask).cid))
    assertTrue(task(readyTask).readyTime != null && task(startedTask).startedTime.isDefined)
    val comment = CommentQuery().taskId.is(startedTask).findOne.get
    // The comment takes its task name from TaskCreated.
    assertEquals((Some("Pay"), "bob", CommentLevel.Task, "on it"), (comment.taskName, comment.commentedBy, comment.commentLevel, comment.comment))
  }

  @Test def cancelResetAndExceptionEventsSetTheStates(): Unit = {
    val cancelledFlow = new ObjectId
    // readyTask is reassigned and then reset, and startedTask gets an exception. One flow is
    // cancelled along with its task, and another is force-completed right after creation.
    handle(flowCreated(openFlow), taskCreated(openFlow, readyTask, "Review"), taskCreated(openFlow, startedTask, "Pay"),
      TaskReassigned(openFlow, readyTask, "bob", "cy", Some("ann")),
      TaskReset(openFlow, readyTask), TaskGenericException(openFlow, startedTask, "Timeout", "no answer", "trace"),
      FlowGenericException(openFlow, "Timeout", "stuck", "trace"), flowCreated(cancelledFlow), taskCreated(cancelledFlow, doneTask, "Review"),
      TaskCancelled(cancelledFlow, doneTask, Some("duplicate")), FlowCancelled(cancelledFlow), flowCreated(doneFlow), FlowForceCompleted(doneFlow))
    assertEquals(List(TaskState.RESET, TaskState.EXCEPTION_Q, TaskState.CANCELLED), List(readyTask, startedTask, doneTask).map(task(_).taskState))
    // A cancelled task still gets today as its end date.
    assertEquals(Some(today), task(doneTask).endDate)
    assertEquals(List(FlowState.EXCEPTION_Q, FlowState.CANCELLED, FlowState.FORCE_COMPLETED), List(openFlow, cancelledFlow, doneFlow).map(flow(_).flowState))
    // A cancelled flow gets no end date, while a force-completed flow gets today.
    assertEquals((FlowState.CANCELLED, None, Some(today)), (task(doneTask).flowState, flow(cancelledFlow).endDate, flow(doneFlow).endDate))
    // The exception comment holds the event type, message type and summary; details are left out.
    assertEquals(List("TaskGenericException Message: Timeout no answer"), CommentQuery().taskId.is(startedTask).find.map(_.comment))
    assertEquals(List("ann reassigned task - Review from bob to cy"), CommentQuery().taskId.is(readyTask).find.map(_.comment))
    // The cancel reason becomes a Warning comment.
    assertEquals((CommentType.Warning, "duplicate"), CommentQuery().taskId.is(doneTask).find.map(c => (c.commentType, c.comment)).head)
    assertEquals(List("FlowGenericException Message: Timeout stuck"),
      CommentQuery().flowId.is(openFlow).commentLevel.is(CommentLevel.Flow).find.map(_.comment))
  }

  @Test def outputIsMergedAndTagValuesAndKeysAreRemoved(): Unit = {
    // Task and flow tags share one store keyed by flowId, so the tag query below sees both.
    handle(flowCreated(openFlow), taskCreated(openFlow, startedTask, "Pay"), TaskOutputSaved(openFlow, startedTask, """{"a":1,"b":2}"""),
      TaskOutputSaved(openFlow, startedTask, """{"b":3}"""), TaskTagAdded(openFlow, startedTask, "size", "large"),
      TaskTagAdded(openFlow, startedTask, "size", "heavy"), FlowTagAdded(openFlow, "region", "north"), FlowTagAdded(openFlow, "team", "blue"),
      TaskTagValueRemoved(openFlow, startedTask, "size", "large"), FlowTagRemoved(openFlow, "team"))
    // Saving output without completing leaves the task PARTIALLY_COMPLETED; the second output
    // replaces only b.
    assertEquals((TaskState.PARTIALLY_COMPLETED, Some(BasicDBObject.parse("""{"a":1,"b":3}"""))), (task(startedTask).taskState, task(startedTask).taskOutput))
    // Removing one value keeps the key's other values; removing a key drops all of them.
    assertEquals(Set(("size", "heavy"), ("region", "north")), TagQuery().flowId.is(openFlow).find.map(row => (row.key, row.value)).toSet)
  }

  @Test def aFailingProjectionStopsAndSchedulesTheRestart(): Unit = {
    var stopped = false
    val controller = new SmileActorController { def stop(): Unit = stopped = true; def start(): Unit = () }
    // Clears earlier recorded delays so that only this failure's delay is checked.
    TestBackEnd.LaterWork.seconds = Nil
    // The store is empty, so output for an unknown task makes the handler fail and return false.
    assertFalse(BrowserProjectorHandler.handleGeneric(TaskOutputSaved(openFlow, startedTask, "{}"), new EventContext(1, DateTime.now, None), controller))
    assertEquals((true, List(300)), (stopped, TestBackEnd.LaterWork.seconds))
  }
}
