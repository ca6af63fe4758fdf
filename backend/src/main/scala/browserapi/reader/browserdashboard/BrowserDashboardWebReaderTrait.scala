package browserapi.reader.browserdashboard

import com.quamevex.browserdata.data.BrowserFlowDashboardSummary
import play.api.mvc.Request

/**
 * The readers of the BrowserDashboard web API.
 */
trait BrowserDashboardWebReaderTrait {
  def getBrowserFlowDashboardSummaryList: Request[GetBrowserFlowDashboardSummaryListView.Pre] => List[BrowserFlowDashboardSummary]
}
