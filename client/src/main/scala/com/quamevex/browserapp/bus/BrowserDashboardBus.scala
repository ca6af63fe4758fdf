package com.quamevex.browserapp.bus
import scala.scalajs.js
import js.annotation._
import com.iteration3.solbenor.util.EventBus

/**
 * This is BrowserDashboardBus that facilitates publisher/subscriber model of
 * relaying events between different components inside the system
 * 
 *
 */
object BrowserDashboardBus {
	
	@JSExport
	def emitBrowserFlowDashboardSummaryListLoaded(flowSummaryList: js.Array[com.quamevex.browserapp.data.BrowserFlowDashboardSummary]) {
		// The on and off methods below use this same event name, so all three strings must match.
		EventBus.emit("BrowserDashboard-browserFlowDashboardSummaryListLoaded", flowSummaryList)
	}
	
	@JSExport
	def onBrowserFlowDashboardSummaryListLoaded(f:js.Function){
	  EventBus.on("BrowserDashboard-browserFlowDashboardSummaryListLoaded", f)
	}
	
	@JSExport
	def offBrowserFlowDashboardSummaryListLoaded(){
	  // Removal goes by event name alone, since no handler is passed.
	  EventBus.off("BrowserDashboard-browserFlowDashboardSummaryListLoaded")
	}
}
