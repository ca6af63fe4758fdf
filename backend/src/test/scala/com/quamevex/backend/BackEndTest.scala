/*
 * Starts the whole back end and checks two things: its four modules come up and go down together,
 * and the browser dashboard endpoint reports counts built from events appended to the stream.
 * Before each test the stores are cleaned, and system properties point the HTTP server at a free
 * port.
 */
package com.quamevex.backend

import java.net.{HttpURLConnection, ServerSocket, URL}

import com.iteration3.Smile
import com.quamevex.backend.TestBackEnd.eventually
import com.quamevex.browsermongo.task.TaskQuery
import com.quamevex.browserquery.projector.browser.BrowserProjector
import com.quamevex.monitorprocess.processor.background.BackgroundProcessor
import com.quamevex.monitorprocess.processor.mailsupport.MailSupportProcessor
import com.quamevex.monitorquery.projector.monitor.MonitorProjector
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import com.typesafe.config.ConfigFactory
import org.bson.types.ObjectId
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

import scala.io.Source
import scala.util.Try

class BackEndTest {

  private val port = new ServerSocket(0)
  /**
   * Binding port 0 lets the system pick a free port; closing the socket leaves it for the server
   * to bind.
   */
  private val httpPort = try port.getLocalPort finally port.close()

  @Before def settings(): Unit = {
    TestBackEnd.clean()
    System.setProperty("http.port", httpPort.toString)
    // Ignoring the Pay task of Claims::Claim leaves Review as the only task in the team's
    // dashboard list.
    System.setProperty("api.Browser.taskIgnoreList.0", "Claims::Claim.Pay")
    // Config loaded earlier is cached; without invalidating it, the next start would not see the
    // new properties.
    ConfigFactory.invalidateCaches()
  }

  /** The dashboard's status and body, with the sign-in header when a user is given. */
  private def dashboard(user: Option[String]): (Int, String) = {
    val connection = new URL(s"http://127.0.0.1:$httpPort/browser-api/browserdashboard/get-browser-flow-dashboard-summary-list")
      .openConnection().asInstanceOf[HttpURLConnection]
    // Without this header the endpoint answers 401.
    user.foreach(connection.setRequestProperty("X-User", _))
    // Error statuses are read from the error stream, since getInputStream throws for them.
    val status = connection.getResponseCode
    (status, Source.fromInputStream(if (status == 200) connection.getInputStream else connection.getErrorStream).mkString)
  }

  private def started = List(Smile.grab[BrowserProjector].isStarted, Smile.grab[MonitorProjector].isStarted,
    Smile.grab[BackgroundProcessor].isStarted, Smile.grab[MailSupportProcessor].isStarted)

  @Test def theStartBringsEveryModuleUpAndItsStopBringsThemDown(): Unit = {
    val stop = BackEnd.start()
    assertEquals(List(true, true, true, true), started)
    assertEquals(200, dashboard(Some("ann"))._1)
    stop()
    assertEquals(List(false, false, false, false), started)
    // Once stopped nothing listens on the port, so the request itself throws.
    assertTrue(Try(dashboard(Some("ann"))).isFailure)
  }

  @Test def theDashboardCountsOneTeamsFlowsAndTasks(): Unit = {
    val stop = BackEnd.start()
    try {
      val (done, open, doneTask, readyTask, allocatedTask, startedTask) =
        (new ObjectId, new ObjectId, new ObjectId, new ObjectId, new ObjectId, new ObjectId)
      def flowCreated(flowId: ObjectId) = FlowCreated(flowId, "F", "c", "Claims::Claim", "net", Some("T1"), None, "{}", None, 1)
      def taskCreated(flowId: ObjectId, taskId: ObjectId, name: String) = TaskCreated(flowId, taskId, name, "Human", "T", "Claims::Claim", "{}", 1, None)
      List(flowCreated(done), taskCreated(done, doneTask, "Review"), TaskAllocated(done, doneTask, "ann"), TaskCompleted(done, doneTask),
        FlowCompleted(done), flowCreated(open), taskCreated(open, readyTask, "Review"), taskCreated(open, allocatedTask, "Review"),
        taskCreated(open, startedTask, "Pay"), ResourceUnavailble(open, readyTask), TaskAllocated(open, allocatedTask, "bob"),
        TaskStarted(open, startedTask)).foreach(ValeyStreamWriter.append)
      // Polls until the last-appended task start is projected, so the counts below are complete.
      assertTrue(eventually(TaskQuery().taskState.is(TaskState.STARTED).exists))

      assertEquals(401, dashboard(None)._1)
      val (status, body) = dashboard(Some("ann"))
      assertEquals(200, status)
      val List(t1, t2) = Json.parse(body).as[JsArray].value.toList
      def counts(summary: JsValue, names: String*) = names.map(name => (summary \ name).as[Int]).toList
      // For T1, the open flow is active, both flows were created today and the done one completed
      // today.
      assertEquals(("T1", "Claim", List(1, 2, 1)), ((t1 \ "teamCode").as[String], (t1 \ "flowName").as[String],
        counts(t1, "activeCount", "createdTodayCount", "completedTodayCount")))
      val List(review) = (t1 \ "taskList").as[JsArray].value.toList
      // Review has one ready task, one allocated, none started and one completed; the started task
      // is the ignored Pay task.
      assertEquals(("Review", List(1, 1, 0, 1)), ((review \ "taskName").as[String],
        counts(review, "readyCount", "allocatedCount", "startedCount", "completedCount")))
      // T2 has no flows here and reports zeros.
      assertEquals(("T2", List(0, 0, 0)), ((t2 \ "teamCode").as[String], counts(t2, "activeCount", "createdTodayCount", "completedTodayCount")))
    } finally stop()
  }
}
