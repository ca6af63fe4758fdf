/*
 * Tests that the dashboard bus delivers an emitted summary list to the registered handler, and
 * delivers nothing once off has removed that handler.
 */
package com.quamevex.clienttest

import com.quamevex.browserapp.bus.BrowserDashboardBus
import com.quamevex.browserapp.data.BrowserFlowDashboardSummary
import com.quamevex.clienttest.TestMain.test

import scala.scalajs.js

object BrowserDashboardBusTest {

  val tests = List(
    test("a handler receives what emit sends, and nothing after off") {
      var received = List[js.Array[BrowserFlowDashboardSummary]]()
      BrowserDashboardBus.onBrowserFlowDashboardSummaryListLoaded(
        (list: js.Array[BrowserFlowDashboardSummary]) => received = received :+ list)
      val sent = js.Array(new BrowserFlowDashboardSummary(flowName = "Claim"))
      BrowserDashboardBus.emitBrowserFlowDashboardSummaryListLoaded(sent)
      // js.Array compares by reference, so this checks that the handler received the very array
      // that was sent.
      assert(received == List(sent), received)
      BrowserDashboardBus.offBrowserFlowDashboardSummaryListLoaded()
      // Emitted again after off, so the count stays at 1 only if the handler was removed.
      BrowserDashboardBus.emitBrowserFlowDashboardSummaryListLoaded(sent)
      assert(received.size == 1, received)
    }
  )
}
