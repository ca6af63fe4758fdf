/*
 * Builds a typed update for flow documents by extending the library's Update with one accessor per
 * stored field, each tied to its document key and value type. Callers start from FlowUpdate(),
 * then use these accessors to build the update entries.
 */
package com.quamevex.monitormongo.flow

import java.util.{LinkedHashMap ⇒ JavaLinkedHashMap, Map ⇒ JavaMap}

import com.iteration3.smile.mongo.query._
import com.quamevex.valey.enums.FlowState

/**
 * The defaults start an empty update whose map keeps entries in insertion order.
 */
class FlowUpdate(
	update: JavaMap[String,Object] = new JavaLinkedHashMap[String,Object](),
	options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
	ps: String = ""
) extends Update[FlowCollectionTypes](update, options, ps) {
	/**
	 * Each field accessor is lazy, so it is only built the first time it is used.
	 */
	lazy val _id = fieldId("_id")
	lazy val displayId = fieldString("displayId")
	lazy val cid = fieldString("cid")
	lazy val fqFlowName = fieldString("fqFlowName")
	lazy val netName = fieldString("netName")
	lazy val teamCode = fieldString("teamCode")
	lazy val source = fieldString("source")
	lazy val flowState = fieldEnum[FlowState]("flowState")
	lazy val documentData = fieldBasicDBObject("documentData")
	lazy val lastUpdatedTime = fieldDateTime("lastUpdatedTime")
	lazy val createdTime = fieldDateTime("createdTime")
	lazy val createdDate = fieldCalendarDate("createdDate")
	lazy val parentTaskId = fieldId("parentTaskId")
	lazy val priority = fieldInt("priority")
	lazy val linkedFlowId = fieldId("linkedFlowId")
}

object FlowUpdate {
	/**
	 * Gives a new update with every constructor default.
	 */
	def apply() : FlowUpdate = {
		new FlowUpdate
	}
}
