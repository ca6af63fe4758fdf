/*
 * Tests the client data classes by converting each value to JSON and back through its implicit
 * ToJs and FromJs. It also checks that the client dashboard summary falls back to defaults for
 * missing fields and that its schema parses. A third test checks CommentOrigin's look-ups and
 * ordering. The shared values flow, task and dashboardTask are reused inside larger structures so
 * that nested conversion is covered as well.
 */
package com.quamevex.clienttest

import com.iteration3.solbenor.{FromJs, ToJs}
import com.quamevex.browserapp.data.{BrowserDashboardTaskGrid, BrowserFlowDashboardSummary => ClientSummary}
import com.quamevex.browserapp.service.browserdashboardreader.GetBrowserFlowDashboardSummaryList
import com.quamevex.clienttest.TestMain.test
import solbenor.com.quamevex.browserdata.data._
import solbenor.com.quamevex.monitordata.data.{Tag => MonitorTag, TeamRole => MonitorTeamRole}
import solbenor.com.quamevex.prism.data.{AppRole, FqTaskName, TeamRole, TeamTask}
import solbenor.com.quamevex.prism.enums.CommentOrigin
import solbenor.com.quamevex.resourcecdata.data.{FqTaskName => ResourceFqTaskName}
import solbenor.com.quamevex.valeyreaddata.data._

import scala.scalajs.js
import scala.util.Try

object ClientDataTest {

  /** The value goes through its ToJs and FromJs and comes back with the same JSON and, for a case class, equal. */
  def roundTrip[T](value: T, comparable: Boolean = true)(implicit to: ToJs[T], from: FromJs[T]): Unit = {
    val back = from.fromJs(to.toJs(value))
    // The JSON of the original and of the rebuilt value are compared as strings, so a field that
    // is lost or renamed in either direction shows up as a mismatch.
    val (before, after) = (js.JSON.stringify(to.toJs(value)), js.JSON.stringify(to.toJs(back)))
    assert(before == after, s"$before became $after")
    // Every call in the first test that passes false includes the js.Date value, and only the JSON
    // comparison is made for those.
    assert(!comparable || back == value, s"$value became $back")
  }

  /**
   * A fixed epoch-millisecond value makes the stringified JSON the same on every run.
   */
  val date = new js.Date(1700000000000.0)
  val flow = FlowBasicData("f1", "F-1", "Claim", "Claims::Claim", "CREATED", isStuck = true)
  val task = TaskBasicData("t1", "T-1", "Human", "Review", "STARTED", isStuck = false)
  val dashboardTask = BrowserDashboardTask("T1", "Claims::Claim", "Review", 1, 2, 3, 4)

  val tests = List(
    test("every data class survives toJson then fromJson") {
      roundTrip(ErrorData("TaskMapException", Some("bad map"), Some("trace"), List("c1"), date, Some(true), Some("{}")), false)
      // Only the required fields are given, so the defaults for the rest also go through the round
      // trip.
      roundTrip(ErrorData(errorType = "E", createdTime = date), false)
      roundTrip(flow)
      roundTrip(task)
      roundTrip(FlowDetails("f2", "F-2", "Claim", "Claims::Claim", "CREATED", true, true, Some(flow), Some(flow), Some(task),
        "{\"a\":1}", date, date, Some("duplicate")), false)
      roundTrip(FlowStats("Claims::Claim", "Claims", "Claim", 3, 1, List(StateCount("CREATED", 2), StateCount("COMPLETED", 5))))
      roundTrip(Level1TaskRow("t1", "T-1", "Human", "Review", "STARTED", true, date, date, Some(30), 60), false)
      roundTrip(WorkerTaskRow("t1", "T-1", "Human", "Review", "STARTED", date, date, None, 60), false)
      roundTrip(dashboardTask)
      roundTrip(BrowserFlowDashboardSummary("Claims::Claim", "Claim", "T1", 5, 2, 1, List(dashboardTask, dashboardTask.copy(taskName = "Pay"))))
      roundTrip(FlowTag("region", List("north", "south")))
      roundTrip(Tag("region", List("north")))
      roundTrip(UserDetails("ann", List(AppRole("browser", "admin"), AppRole("monitor", "viewer")), "claims"))
      roundTrip(MonitorTag("region", List("east")))
      roundTrip(MonitorTeamRole("T1", List("admin", "viewer")))
      roundTrip(TeamTask("T1", "Review"))
      roundTrip(AppRole("browser", "admin"))
      roundTrip(FqTaskName("T1", "Claims::Claim", "Claims::Claim.Review", "Review"))
      roundTrip(TeamRole("T1", "admin"))
      roundTrip(ResourceFqTaskName("T1", "Claims::Claim", "Claims::Claim.Review", "Review"))
      // The explicit type parameter fixes T as CommentOrigin, the type that the companion's ToJs
      // and FromJs are declared for.
      roundTrip[CommentOrigin](CommentOrigin.User)
      roundTrip(GetBrowserFlowDashboardSummaryList.Input())
    },
    test("the client summary reads defaults for missing fields, converts through ToJs and has parseable schemas") {
      // ClientSummary is the client class, not the shared data class of the same name. Here only
      // flowName and one task name are given, so every other field must take its default.
      val empty = ClientSummary.fromDynamic(js.Dynamic.literal(flowName = "Claim", taskList = js.Array(js.Dynamic.literal(taskName = "Review"))))
      assert(empty.fqFlowName == null && empty.flowName == "Claim" && empty.activeCount == 0 && empty.completedTodayCount == 0)
      assert(empty.taskList.length == 1 && empty.taskList(0).taskName == "Review" && empty.taskList(0).readyCount == 0)
      // An empty object still yields an empty taskList rather than null.
      assert(ClientSummary.fromDynamic(js.Dynamic.literal()).taskList.length == 0)
      val converted = ClientSummary.from(BrowserFlowDashboardSummary("Claims::Claim", "Claim", "T1", 5, 2, 1, List(dashboardTask)))
      // ClientSummary.from goes through ToJs and fromDynamic, so its JSON must match the source
      // value's own toJson exactly.
      assert(js.JSON.stringify(converted.toJson) == js.JSON.stringify(BrowserFlowDashboardSummary("Claims::Claim", "Claim", "T1", 5, 2, 1, List(dashboardTask)).toJson))
      assert(BrowserDashboardTaskGrid.from(dashboardTask).completedCount == 4)
      assert(ClientSummary.schemaInfo().asInstanceOf[js.Dynamic].title.asInstanceOf[String] == "BrowserFlowDashboardSummary")
      val teamCode = BrowserDashboardTaskGrid.schemaInfo().asInstanceOf[js.Dynamic].properties.teamCode
      // Shows that a schema's extra section can hold flags: the task grid schema marks teamCode as
      // not visible.
      assert(teamCode.extra.visible.asInstanceOf[Boolean] == false)
    },
    test("CommentOrigin look-ups reject unknown ids and System sorts before User") {
      assert(CommentOrigin.withId("System") == CommentOrigin.System && CommentOrigin.withName("User") == CommentOrigin.User)
      assert(Try(CommentOrigin.withId("Robot")).isFailure && Try(CommentOrigin.withName("Robot")).isFailure)
      assert(CommentOrigin.withIdOption("Robot") == None && CommentOrigin.existsId("User"))
      // sorted uses the implicit CommentOriginOrdering, which compares list positions. System is
      // at 0 and User at 1, so sorting User, System gives back the list order.
      assert(CommentOrigin.System < CommentOrigin.User && List[CommentOrigin](CommentOrigin.User, CommentOrigin.System).sorted == CommentOrigin.list)
    }
  )
}
