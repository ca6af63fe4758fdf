/*
 * Exposes the dashboard summary loader to JavaScript as a plain function value, unchanged.
 */
package com.quamevex.browserapp.actions

import scala.scalajs.js.annotation.JSExportAll
import scala.scalajs.js

@JSExportAll
object BrowserDashboardActions {

  val loadBrowserFlowDashboardSummaryList: js.Function = BrowserDashboardActionsCode.loadBrowserFlowDashboardSummaryList

}
