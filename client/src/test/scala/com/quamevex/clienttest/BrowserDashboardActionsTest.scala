/*
 * Tests the dashboard load action end to end over real HTTP. One lazily started server is shared
 * by all tests. It answers every request with the current answer and records each requested URL. A
 * test sets answer before calling the action. The success path is observed through the dashboard
 * bus, and the error paths through a toastr.error function installed on the global object. Because
 * answer, requested and toastr are shared, each test must set its own answer before triggering a
 * request.
 */
package com.quamevex.clienttest

import com.quamevex.browserapp.actions.BrowserDashboardActions
import com.quamevex.browserapp.bus.BrowserDashboardBus
import com.quamevex.browserapp.data.{BrowserDashboardTaskGrid, BrowserFlowDashboardSummary}
import com.quamevex.clienttest.TestMain.testAsync

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.{Future, Promise}
import scala.scalajs.js

/** Runs the dashboard action against an HTTP server on 127.0.0.1 that answers what the test sets. */
object BrowserDashboardActionsTest {

  /**
   * Read when each request arrives, so setting it just before calling the action decides that
   * call's reply.
   */
  private var answer = (200, "[]")
  /**
   * Every URL the server received, oldest first. The success test checks only the last entry.
   */
  private var requested = List[String]()

  /**
   * Lazy, so the server starts once, on first use, and every test waits on the same Future until
   * it is listening.
   */
  private lazy val server: Future[Unit] = {
    val listening = Promise[Unit]()
    val server = js.Dynamic.global.require("http").createServer { (request: js.Dynamic, response: js.Dynamic) =>
      requested :+= request.url.asInstanceOf[String]
      response.writeHead(answer._1, js.Dynamic.literal("Content-Type" -> "application/json"))
      response.end(answer._2)
    }
    // Port 0 lets the system pick a free port. The base URL is set inside the callback because
    // address().port is only known once the server is listening.
    server.listen(0, "127.0.0.1", () => {
      js.Dynamic.global.XMLHttpRequest.nodejsSet(js.Dynamic.literal(baseUrl = s"http://127.0.0.1:${server.address().port}"))
      listening.success(())
    })
    listening.future
  }

  /** Sets the server's answer, calls the action and gives the first toast shown. */
  private def toastAfter(status: Int, body: String): Future[String] = server.flatMap { _ =>
    answer = (status, body)
    val toast = Promise[String]()
    // Replaces the global toastr on each call. trySuccess keeps a second toast from throwing on an
    // already completed promise.
    js.Dynamic.global.updateDynamic("toastr")(js.Dynamic.literal(error = (text: String) => toast.trySuccess(text)))
    BrowserDashboardActions.loadBrowserFlowDashboardSummaryList.asInstanceOf[js.Dynamic]()
    toast.future
  }

  /**
   * The counts 1, 2, 3 and 4 are all different, so the assertions catch any task grid fields that
   * are swapped while reading.
   */
  private val summaries =
    """[{"fqFlowName":"Claims::Claim","flowName":"Claim","teamCode":"T1","activeCount":5,"createdTodayCount":2,"completedTodayCount":1,
      |  "taskList":[{"teamCode":"T1","fqFlowName":"Claims::Claim","taskName":"Review","readyCount":1,"allocatedCount":2,"startedCount":3,"completedCount":4},
      |              {"teamCode":"T1","fqFlowName":"Claims::Claim","taskName":"Pay","readyCount":0,"allocatedCount":0,"startedCount":1,"completedCount":0}]},
      | {"fqFlowName":"Claims::Claim","flowName":"Claim","teamCode":"T2","activeCount":1,"createdTodayCount":1,"completedTodayCount":0,
      |  "taskList":[{"teamCode":"T2","fqFlowName":"Claims::Claim","taskName":"Review","readyCount":1,"allocatedCount":0,"startedCount":0,"completedCount":0}]}]""".stripMargin

  val tests = List(
    testAsync("a 200 answer reaches the bus as client summaries with their task grids") {
      val loaded = Promise[js.Array[BrowserFlowDashboardSummary]]()
      // Registered before the request is sent, so the loaded event cannot arrive before there is a
      // handler.
      BrowserDashboardBus.onBrowserFlowDashboardSummaryListLoaded((list: js.Array[BrowserFlowDashboardSummary]) => loaded.success(list))
      server.flatMap { _ =>
        answer = (200, summaries)
        BrowserDashboardActions.loadBrowserFlowDashboardSummaryList.asInstanceOf[js.Dynamic]()
        loaded.future
      }.map { list =>
        // Removes the handler so that later loads in other tests do not call success on this
        // completed promise, which would throw.
        BrowserDashboardBus.offBrowserFlowDashboardSummaryListLoaded()
        assert(requested.last == "/browser-api/browserdashboard/get-browser-flow-dashboard-summary-list", requested)
        assert(list.length == 2 && list.forall(_.isInstanceOf[BrowserFlowDashboardSummary]))
        assert(list(0).teamCode == "T1" && list(0).activeCount == 5 && list(0).createdTodayCount == 2 && list(1).teamCode == "T2")
        val grid = list(0).taskList(0)
        assert(grid.isInstanceOf[BrowserDashboardTaskGrid] && list(0).taskList.length == 2)
        assert(grid.taskName == "Review" && grid.readyCount == 1 && grid.allocatedCount == 2 && grid.startedCount == 3 && grid.completedCount == 4)
      }
    },
    testAsync("a 401 answer shows that the user is not authorized") {
      // A 401 with an empty body still gives a fixed message.
      toastAfter(401, "").map(text => assert(text == "You are not Authorized", text))
    },
    testAsync("a 400 answer shows all its messages in one toast") {
      // For a 400, the message of each entry is joined with a newline into one toast: "Team is
      // unknown\nFlow is unknown".
      toastAfter(400, """[{"message":"Team is unknown"},{"message":"Flow is unknown"}]""")
        .map(text => assert(text == "Team is unknown\nFlow is unknown", text))
    }
  )
}
