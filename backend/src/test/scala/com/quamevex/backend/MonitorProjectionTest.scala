/*
 * Checks the rows the monitor projection writes for tasks, summaries, errors, comments, documents,
 * tags and resets, and the query logic built on them. One test appends to the live stream with the
 * module running. The rest feed events through MonitorProjectorFixture.fire and read the rows at
 * once.
 */
package com.quamevex.backend

import com.iteration3.Smile
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.stream.{Event, EventContext}
import com.iteration3.smile.{AbsentValue, DateTime, TimeService}
import com.mongodb.BasicDBObject
import com.quamevex.backend.TestBackEnd.eventually
import com.quamevex.monitordata.data.Tag
import com.quamevex.monitormongo.comment.CommentQuery
import com.quamevex.monitormongo.flow.FlowQuery
import com.quamevex.monitormongo.flowreset.FlowResetQuery
import com.quamevex.monitormongo.flowsummary.FlowSummaryQuery
import com.quamevex.monitormongo.task.TaskQuery
import com.quamevex.monitormongo.taskerror.TaskErrorQuery
import com.quamevex.monitormongo.tasksummary.TaskSummaryQuery
import com.quamevex.monitormongo.usertasksummary.UserTaskSummaryQuery
import com.quamevex.monitorquery.MonitorQueryObject
import com.quamevex.monitorquery.projector.monitor.{MonitorProjectorFixture, MonitorProjectorHandler}
import com.quamevex.monitorquery.querylogic.{FlowQueryLogic, TaskQueryLogic}
import com.quamevex.prism.enums.{CommentLevel, CommentType}
import com.quamevex.valey.enums.{FlowState, TaskState}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import org.junit.Assert._
import org.junit.{Before, Test}

class MonitorProjectionTest {

  @Before def clean(): Unit = TestBackEnd.clean()

  /**
   * A Scala val with two names evaluates new ObjectId once per name, so flowId and taskId differ.
   */
  private val flowId, taskId = new ObjectId
  private def today = Smile.grab[TimeService].todayAtIndia
  private def flowCreated(flowId: ObjectId, document: String = "{}") =
    FlowCreated(flowId, "F-1", "c-1", "Claims::Claim", "net", Some("T1"), None, document, None, 1)
  /**
   * Every task created here belongs to flowId.
   */
  private def taskCreated(taskId: ObjectId, priority: Int = 1) =
    TaskCreated(flowId, taskId, "Review", "Human", "T-1", "Claims::Claim", """{"claim":7}""", priority, None)
  private def fire(events: Event*) = new MonitorProjectorFixture().fire(events: _*)
  /**
   * Summary rows are keyed by team, flow name, task name and priority; a missing row throws on
   * get.
   */
  private def summary(priority: Int) =
    TaskSummaryQuery().teamCode.is("T1").fqFlowName.is("Claims::Claim").taskName.is("Review").priority.is(priority).findOne.get

  @Test def eventsAppendedToTheStreamEndAsMonitorRows(): Unit = {
    MonitorQueryObject.lifecycle.start()
    try {
      List(flowCreated(flowId), taskCreated(taskId), TaskToBeAllocatedBySupervisor(flowId, taskId), TaskAllocated(flowId, taskId, "ann"),
        TaskStarted(flowId, taskId), TaskOutputSaved(flowId, taskId, """{"paid":true}"""), TaskCompleted(flowId, taskId),
        FlowCompleted(flowId)).foreach(ValeyStreamWriter.append)
      // FlowCompleted is the last event, so waiting for its state covers the rest.
      assertTrue(eventually(FlowQuery.findById(flowId).exists(_.flowState == FlowState.COMPLETED)))
    } finally MonitorQueryObject.lifecycle.stop()

    val task = TaskQuery.findById(taskId).get
    assertEquals((TaskState.COMPLETED, "c-1", Some("ann"), Some(today)), (task.taskState, task.cid, task.allocatedTo, task.endDate))
    assertTrue(task.readyTime != null && task.allocatedTime.isDefined && task.startedTime.isDefined && task.endTime.isDefined)
    assertEquals(Some(new BasicDBObject("paid", true)), task.taskOutput)
    val counts = summary(1)
    // After completion the task has left the ready, allocated and started counts and adds one to
    // completed today.
    assertEquals(List(0, 0, 0, 1), List(counts.readyCount, counts.allocatedCount, counts.startedCount, counts.completedTodayCount))
    assertEquals(1, UserTaskSummaryQuery().date.is(today).allocatedTo.is("ann").findOne.get.completedToday)
    val flowSummary = FlowSummaryQuery().teamCode.is("T1").date.is(today).findOne.get
    // One flow was created and completed today.
    assertEquals((1, 1), (flowSummary.createdToday, flowSummary.completedToday))
  }

  @Test def anExceptionEventMovesTheTaskToTheExceptionQueueWithItsErrorRowAndComment(): Unit = {
    fire(flowCreated(flowId), taskCreated(taskId), TaskToBePulled(flowId, taskId),
      TaskMapException(flowId, taskId, "bad map", "at line 3"), TaskMapException(flowId, taskId, "bad map again", "at line 4"))
    assertEquals(TaskState.EXCEPTION_Q, TaskQuery.findById(taskId).get.taskState)
    // Sorting by summary puts "bad map" before "bad map again".
    val errors = TaskErrorQuery().taskId.is(taskId).find.sortBy(_.summary.get)
    // The earlier error row is marked history; the latest is not, and it holds its state and
    // details.
    assertEquals(List(Some(true), None), errors.map(_.isHistory))
    assertEquals((TaskState.EXCEPTION_Q, Some("at line 4")), (errors(1).state, errors(1).details))
    val comment = CommentQuery().taskId.is(taskId).find.head
    // Exception comments are errors at task level, written as System.
    assertEquals((CommentType.Error, CommentLevel.Task, "System"), (comment.commentType, comment.commentLevel, comment.commentedBy))
    assertEquals("TaskMapException Summary: bad map", comment.comment)
    // The task leaves the ready count, and the exception count is 1 though two exceptions arrived.
    assertEquals((0, 1), (summary(1).readyCount, summary(1).exceptionCount))
  }

  @Test def theDocumentMergesAndTagsAndTheirValuesAreRemoved(): Unit = {
    fire(flowCreated(flowId, """{"a":1,"b":{"x":1}}"""), FlowDocumentUpdated(flowId, """{"b":{"y":2},"c":3}"""),
      FlowTagAdded(flowId, "region", "north"), FlowTagAdded(flowId, "region", "south"), FlowTagAdded(flowId, "team", "blue"),
      FlowTagValueRemoved(flowId, "region", "north"), FlowTagRemoved(flowId, "team"))
    // Top-level merge: b is replaced whole, so its x is gone.
    assertEquals(BasicDBObject.parse("""{"a":1,"b":{"y":2},"c":3}"""), FlowQuery.findById(flowId).get.documentData)
    // north is removed from region, and the team key goes entirely.
    assertEquals(List(Tag("region", List("south"))), Smile.grab[FlowQueryLogic].getFlowTagList(flowId))
  }

  @Test def aPriorityChangeMovesTheCountAndAResetLinkIsReplaced(): Unit = {
    val (second, third) = (new ObjectId, new ObjectId)
    fire(flowCreated(flowId), taskCreated(taskId), TaskToBeAllocatedBySupervisor(flowId, taskId), TaskPriorityChanged(flowId, taskId, 1, 5),
      FlowResetLinked(flowId, second), FlowResetLinked(second, third))
    // The ready count moves from the priority-1 row to the priority-5 row.
    assertEquals((0, 1), (summary(1).readyCount, summary(5).readyCount))
    // On the priority-5 row allocatedCount stays absent rather than 0.
    assertEquals(AbsentValue.IntAbsentValue, summary(5).allocatedCount)
    // Linking second to third replaces the first link's row, leaving one row.
    assertEquals(List((third, second)), FlowResetQuery().find.map(row => (row.newFlowId, row.oldFlowId)))
  }

  @Test def aFailingProjectionStopsTheControllerAndSchedulesItsRestart(): Unit = {
    var stopped = false
    val controller = new SmileActorController { def stop(): Unit = stopped = true; def start(): Unit = () }
    TestBackEnd.LaterWork.seconds = Nil
    // No rows exist, so starting an unknown task makes the handler fail.
    assertFalse(MonitorProjectorHandler.handleGeneric(TaskStarted(flowId, taskId), new EventContext(1, DateTime.now, None), controller))
    assertTrue(stopped)
    // The restart is asked for 300 seconds later.
    assertEquals(List(300), TestBackEnd.LaterWork.seconds)
  }

  @Test def queryLogicFromTheInjectorAnswersForProjectedIds(): Unit = {
    fire(flowCreated(flowId), taskCreated(taskId), FlowTagAdded(flowId, "region", "north"), FlowTagAdded(flowId, "region", "south"),
      FlowTagAdded(flowId, "team", "blue"))
    val flows = Smile.grab[FlowQueryLogic]
    // Both values added under region are listed.
    assertEquals(Set(Tag("region", List("north", "south")), Tag("team", List("blue"))), flows.getFlowTagList(flowId).toSet)
    // The query logic answers only for ids of the right kind: the task id is not a flow id, and
    // the flow id is not a task id.
    assertEquals((true, false), (flows.flowIdExists(flowId), flows.flowIdExists(taskId)))
    val tasks = Smile.grab[TaskQueryLogic]
    assertEquals((true, false), (tasks.taskIdExists(taskId), tasks.taskIdExists(flowId)))
  }
}
