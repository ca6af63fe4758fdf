package com.quamevex.clientexample

import com.quamevex.browserapp.actions.BrowserDashboardActions
import com.quamevex.browserapp.bus.BrowserDashboardBus
import com.quamevex.browserapp.data.BrowserFlowDashboardSummary

import scala.scalajs.js

/**
 * Example, run by node: loads the browser dashboard from the back end at the URL given first on the
 * command line, as the user given second, and prints what the dashboard bus receives.
 */
object DashboardExample {

  def main(): Unit = {
    val arguments = js.Dynamic.global.process.argv.asInstanceOf[js.Array[String]].drop(2)
    val request = js.Dynamic.global.XMLHttpRequest
    request.nodejsSet(js.Dynamic.literal(baseUrl = arguments(0)))
    // Each request carries the user in X-User, as the sign-in proxy in front of the back end sets it.
    val user: String = arguments.lift(1).getOrElse("example")
    val open = request.prototype.open
    val openWithUser: js.ThisFunction2[js.Dynamic, String, String, Unit] = { (self: js.Dynamic, method: String, url: String) =>
      open.call(self, method, url)
      self.setRequestHeader("X-User", user)
      ()
    }
    request.prototype.open = openWithUser
    js.Dynamic.global.updateDynamic("toastr")(js.Dynamic.literal(error = { (text: String) =>
      println("error: " + text)
      js.Dynamic.global.process.exit(1)
    }))

    BrowserDashboardBus.onBrowserFlowDashboardSummaryListLoaded { (list: js.Array[BrowserFlowDashboardSummary]) =>
      list.foreach(summary => println(js.JSON.stringify(summary.toJson)))
      js.Dynamic.global.process.exit(0)
    }
    BrowserDashboardActions.loadBrowserFlowDashboardSummaryList.asInstanceOf[js.Dynamic]()
  }
}
