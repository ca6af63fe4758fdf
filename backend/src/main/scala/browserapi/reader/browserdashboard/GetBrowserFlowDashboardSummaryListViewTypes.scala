/*
 * Binds the action's Input and Pre type members to the case classes defined in
 * GetBrowserFlowDashboardSummaryListView.
 */
package browserapi.reader.browserdashboard

import com.iteration3.smile.kplay.action._

trait GetBrowserFlowDashboardSummaryListViewTypes extends ActionTypes {
  type Input = GetBrowserFlowDashboardSummaryListView.Input
  type Pre = GetBrowserFlowDashboardSummaryListView.Pre
}
