/*
 * Registers the Browser view and its Flow and Task sub-views with the projectors that serve them.
 * Each projector is obtained through Smile.grab when this object first initializes.
 */
package com.quamevex.browserquery

import com.iteration3.Smile
import com.iteration3.smile.query.{Projector, QueryMetaData}
import com.quamevex.browserquery.projector.browser.{BrowserProjector, FlowGroupBrowserProjector, TaskGroupBrowserProjector}

// Maps view and sub-view names to their projector instances
object BrowserQueryMetaData extends QueryMetaData {

	val viewObjectMap = Map[String, Projector](
  "Browser"->Smile.grab[BrowserProjector])

	/**
	 * Sub-view projectors are keyed first by the parent view name and then by the sub-view name.
	 */
	val subViewObjectMap = Map[String, Map[String, Projector]](
		"Browser"-> Map("Flow"->Smile.grab[FlowGroupBrowserProjector],"Task"->Smile.grab[TaskGroupBrowserProjector]))

}
