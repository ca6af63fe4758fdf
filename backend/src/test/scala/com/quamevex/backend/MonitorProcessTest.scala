/*
 * Checks the monitor process module in three areas. Exception events on the stream become support
 * mails, the background processor clears old data and resets daily counts, and its error handling
 * retries and then stops. Fixtures drive a single processor without starting the module, and
 * collected SendMailMessage values are read to check the mails.
 */
package com.quamevex.backend

import akka.actor.{Actor, Props, Terminated}
import com.iteration3.Smile
import com.iteration3.smile.domain.{MessageFlow, ProcessorEHStrategy}
import com.iteration3.smile.TimeService
import com.quamevex.backend.TestBackEnd.eventually
import com.quamevex.monitormongo.MonitorMongoGateway
import com.quamevex.monitormongo.comment.{CommentQuery, CommentRow, CommentWriter}
import com.quamevex.monitormongo.flow.{FlowQuery, FlowRow, FlowWriter}
import com.quamevex.monitormongo.flowreset.{FlowResetQuery, FlowResetRow, FlowResetWriter}
import com.quamevex.monitormongo.flowsummary.{FlowSummaryQuery, FlowSummaryRow, FlowSummaryWriter}
import com.quamevex.monitormongo.tag.{TagQuery, TagRow, TagWriter}
import com.quamevex.monitormongo.task.{TaskQuery, TaskRow, TaskWriter}
import com.quamevex.monitormongo.tasksummary.{TaskSummaryQuery, TaskSummaryRow, TaskSummaryWriter}
import com.quamevex.monitormongo.usertasksummary.{UserTaskSummaryQuery, UserTaskSummaryRow, UserTaskSummaryWriter}
import com.quamevex.monitorprocess.MonitorProcessObject
import com.quamevex.monitorprocess.message.{CleanUpDb, ResetCounts}
import com.quamevex.monitorprocess.processor.background.{BackgroundProcessor, BackgroundProcessorCode, BackgroundProcessorFixture}
import com.quamevex.monitorprocess.processor.mailsupport.MailSupportProcessorFixture
import com.quamevex.notifierprocess.message.SendMailMessage
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import com.mongodb.BasicDBObject
import org.bson.types.ObjectId
import org.junit.Assert._
import org.junit.{Before, Test}

import scala.collection.JavaConverters._

class MonitorProcessTest {

  @Before def clean(): Unit = TestBackEnd.clean()

  private val (flowId, otherFlowId, taskId) = (new ObjectId, new ObjectId, new ObjectId)
  private def today = Smile.grab[TimeService].todayAtIndia

  /** Two flows, the first with its document updated twice on one of its keys, and a task of the first, as the engine appends them. */
  private def flowsAndTask = List(
    FlowCreated(flowId, "F-1", "c-1", "Claims::Claim", "net", Some("T2"), None, """{"amount":1,"claim":7}""", None, 1),
    FlowDocumentUpdated(flowId, """{"amount":4}"""), FlowDocumentUpdated(flowId, """{"amount":5}"""),
    FlowCreated(otherFlowId, "F-2", "c-2", "Claims::Claim", "net", Some("T2"), None, """{"amount":2}""", None, 1),
    TaskCreated(flowId, taskId, "Review", "Human", "T-1", "Claims::Claim", """{"claim":7}""", 1, None))

  /**
   * A flow document in a mail is the created document with both updates applied, so the first
   * flow's shows amount 5 next to the untouched claim key.
   */
  @Test def exceptionEventsOnTheStreamBringOneMailEachToSupport(): Unit = {
    // Collection starts before the module, so no mail is missed.
    val mails = TestBackEnd.collect(classOf[SendMailMessage])
    MonitorProcessObject.lifecycle.start()
    try {
      (flowsAndTask ++ List(TaskMapException(flowId, taskId, "bad map", "at line 3"), TaskMapException(flowId, new ObjectId, "unknown task", "x"),
        FlowGenericException(flowId, "Timeout", "stuck", "trace"), TaskCreationException(flowId, "Pay", "no input", "cause"),
        FlowConnectorException(otherFlowId, "Ledger", "down", "refused"))
      ).foreach(ValeyStreamWriter.append)
      // Five exceptions give four mails: the TaskMapException naming a task that was never created
      // sends none.
      assertTrue(eventually(mails.size == 4))
    } finally MonitorProcessObject.lifecycle.stop()

    // Mails arrive in append order.
    val List(task, flow, creation, otherFlow) = mails.asScala.toList
    assertEquals((List("support@claims.example"), Nil, Nil), (task.to, task.cc, task.bcc))
    // The subject takes the task name, or for flow exceptions the flow name after "::", followed
    // by the event type and summary.
    assertEquals("Monitor[local] Review - TaskMapException: bad map", task.subject)
    // A task body shows the task id, the task's input from TaskCreated and the details.
    assertEquals(s"""TaskId: $taskId under exception : \nInput: {"claim":7}  \nDetails: at line 3""", task.body)
    assertEquals("Monitor[local] Claim - FlowGenericException: stuck", flow.subject)
    assertEquals(s"""FlowId: $flowId under exception : \nDocument: {"amount":5,"claim":7}  \nDetails: trace""", flow.body)
    // A creation failure has no task id or input, so its body holds only the details.
    assertEquals(("Monitor[local] Pay - TaskCreationException: no input", "TaskCreation under exception : \nDetails: cause"),
      (creation.subject, creation.body))
    // The other flow's document was never updated.
    assertEquals(s"""FlowId: $otherFlowId under exception : \nDocument: {"amount":2}  \nDetails: refused""", otherFlow.body)
  }

  @Test def theMailSupportFixtureRunsWhatItPublishes(): Unit = {
    flowsAndTask.foreach(ValeyStreamWriter.append)
    val mails = TestBackEnd.collect(classOf[SendMailMessage])
    // Publishing alone sends nothing; the mail goes out only when run is called.
    val fixture = new MailSupportProcessorFixture().publish(TaskMapException(flowId, taskId, "bad map", "at line 3"))
    assertTrue(mails.isEmpty)
    fixture.run()
    assertTrue(eventually(mails.size == 1))
    assertEquals("Monitor[local] Review - TaskMapException: bad map", mails.peek.subject)
  }

  @Test def cleanUpDbRemovesOldSummariesAndOldEndedFlowsWithTheirData(): Unit = {
    // The cut-off is midnight at the start of yesterday, and old lies one millisecond before it,
    // so the completed flow stamped exactly at the cut-off survives.
    val cutOff = today.minusDays(1).atMidNightIndia
    val old = cutOff.copy(millis = cutOff.millis - 1)
    def flow(state: FlowState, time: com.iteration3.smile.DateTime, parentTaskId: Option[ObjectId] = None) = {
      val row = FlowRow(_id = new ObjectId, flowState = state, lastUpdatedTime = time, parentTaskId = parentTaskId)
      FlowWriter().insert(row)
      row._id
    }
    // Each of the three ended states is removed when old.
    val removed = List(FlowState.COMPLETED, FlowState.CANCELLED, FlowState.FORCE_COMPLETED).map(flow(_, old))
    // A CREATED flow stays however old it is.
    val kept = List(flow(FlowState.CREATED, old), flow(FlowState.COMPLETED, cutOff))
    // This sub-flow's parentTaskId is a task of a removed flow; it is absent from the flows left
    // after clean-up, and its comment goes too.
    val subFlow = flow(FlowState.CREATED, old, Some(taskId))
    TaskWriter().insert(TaskRow(_id = taskId, flowId = removed.head))
    CommentWriter().insert(CommentRow(flowId = subFlow, comment = "sub"))
    TagWriter().insert(TagRow(flowId = removed.head, key = "k", value = "v"))
    // Task, tag and reset rows pointing at the removed flow are deleted with it.
    FlowResetWriter().insert(FlowResetRow(newFlowId = removed.head, oldFlowId = kept.head))
    // Summaries eight days old are removed, and seven-day-old ones are kept.
    for (days <- List(8, 7)) {
      FlowSummaryWriter().insert(FlowSummaryRow(date = today.minusDays(days)))
      UserTaskSummaryWriter().insert(UserTaskSummaryRow(date = today.minusDays(days)))
    }

    // The fixture records the CleanUpDb delivery it made, which the next line checks.
    val fixture = new BackgroundProcessorFixture().publish(CleanUpDb).clearMessageFlowListTo("nobody")
    assertEquals(List(MessageFlow("Test", "processor-MonitorProcess-BackgroundFixture", CleanUpDb)), fixture.consumers.mockData.messageFlowList)
    assertEquals(kept.toSet, FlowQuery().find.map(_._id).toSet)
    assertTrue(List(TaskQuery().count, CommentQuery().count, TagQuery().count, FlowResetQuery().count).forall(_ == 0))
    assertEquals(List(today.minusDays(7)), FlowSummaryQuery().find.map(_.date))
    assertEquals(List(today.minusDays(7)), UserTaskSummaryQuery().find.map(_.date))
    assertTrue(fixture.clearMessageFlowListFromTest().consumers.mockData.messageFlowList.isEmpty)
  }

  @Test def resetCountsUnsetsCompletedTodayAndFailuresRetryBelowThree(): Unit = {
    TaskSummaryWriter().insert(TaskSummaryRow(taskName = "Review", readyCount = 2, completedTodayCount = 4))
    TaskSummaryWriter().insert(TaskSummaryRow(taskName = "Pay", completedTodayCount = 1))
    new BackgroundProcessorFixture().publish(ResetCounts).clearMessageFlowList()
    val rows = TaskSummaryQuery().find
    // ResetCounts leaves completedTodayCount absent on every row but keeps the other counts, such
    // as Review's readyCount of 2.
    assertTrue(rows.forall(_.completedTodayCount == com.iteration3.smile.AbsentValue.IntAbsentValue))
    assertEquals(List(2), rows.filter(_.taskName == "Review").map(_.readyCount))
    val code = new BackgroundProcessorCode
    // With 2 as the third argument the strategy is Retry; with 3 it is Stop.
    assertEquals(List(ProcessorEHStrategy.Retry, ProcessorEHStrategy.Stop), List(2, 3).map(code.handleException(CleanUpDb, new Exception, _, None)))
  }

  @Test def aCleanUpThatFailsOnEveryRetryStopsTheBackgroundProcessorAtOnce(): Unit = {
    // A raw flow document, ended and dated at the epoch, whose displayId is a number; clean-up
    // fails on it each time it is retried.
    MonitorMongoGateway.getDb.getCollection("flow").insert(new BasicDBObject("flowState", "COMPLETED").append("lastUpdatedTime", new java.util.Date(0)).append("displayId", 5))
    MonitorProcessObject.lifecycle.start()
    try {
      val actor = Smile.grab[BackgroundProcessor].actorRef
      val stopped = new java.util.concurrent.CountDownLatch(1)
      // A watcher actor counts the latch down when the processor actor terminates.
      Smile.actorSystem.akkaActorSystem.actorOf(Props(new Actor { context.watch(actor); def receive = { case _: Terminated => stopped.countDown() } }))
      actor ! CleanUpDb
      // Waits up to ten seconds for the stop.
      assertTrue(stopped.await(10, java.util.concurrent.TimeUnit.SECONDS))
    } finally MonitorProcessObject.lifecycle.stop()
  }
}
