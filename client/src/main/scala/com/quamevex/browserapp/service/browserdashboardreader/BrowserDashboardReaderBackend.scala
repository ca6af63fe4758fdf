/*
 * Fetches the browser flow dashboard summary list through BackendService.getMany, sending an empty
 * Input and yielding the XMLHttpRequest with either an ErrorResponse or the decoded summaries.
 */
package com.quamevex.browserapp.service.browserdashboardreader

import org.scalajs.dom

import com.iteration3.solbenor.{
  BackendService,
  ErrorResponse
}

import scala.concurrent.Future

import solbenor.com.quamevex.browserdata.data._

object BrowserDashboardReaderBackend {

  /**
   * The summary type fills all three of getMany's element type parameters.
   */
  def getBrowserFlowDashboardSummaryList()
  : Future[(dom.raw.XMLHttpRequest, Either[ErrorResponse, List[BrowserFlowDashboardSummary]])]
  = BackendService.getMany[
    BrowserFlowDashboardSummary,
    BrowserFlowDashboardSummary,
    BrowserFlowDashboardSummary,
    GetBrowserFlowDashboardSummaryList.Input
  ](
    "/browser-api/browserdashboard/get-browser-flow-dashboard-summary-list",
    GetBrowserFlowDashboardSummaryList.Input(),
    false
  )

}
