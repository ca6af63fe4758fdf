package browserapi

import browserapi.reader.browserdashboard.{BrowserDashboardWebReaderCode, GetBrowserFlowDashboardSummaryListView}
import com.iteration3.smile.kplay.action.ActionRoute

/**
 * The module's routes: each action with the reader that handles it.
 */
object BrowserApiRouter {
  val routes = List(
    ActionRoute(GetBrowserFlowDashboardSummaryListView)(BrowserDashboardWebReaderCode.getBrowserFlowDashboardSummaryList))
}
