/*
 * Wraps an update map, an options builder and a ps string for the flow collection in the library's
 * Update base class, and exposes one typed member per stored flow field, from ids and names to
 * state, times and the ended flag.
 */
package com.quamevex.browsermongo.flow

import java.{util => ju}

import com.iteration3.smile.mongo.query._
import com.quamevex.valey.enums.FlowState

/**
 * With no arguments each instance gets its own new insertion-ordered map and options builder,
 * because Scala evaluates default arguments on every call, so instances never share them.
 */
class FlowUpdate(update: ju.Map[String, Object] = new ju.LinkedHashMap[String, Object],
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
  ps: String = "") extends Update[FlowCollectionTypes](update, options, ps) {
  /**
   * Each member is lazy, so its field handle is built only on first use; the helper chosen matches
   * the stored type, such as fieldEnum for FlowState.
   */
  lazy val _id = this.fieldId("_id")
  lazy val flowId = this.fieldId("flowId")
  lazy val displayId = this.fieldString("displayId")
  lazy val cid = this.fieldString("cid")
  lazy val fqFlowName = this.fieldString("fqFlowName")
  lazy val netName = this.fieldString("netName")
  lazy val teamCode = this.fieldString("teamCode")
  lazy val source = this.fieldString("source")
  lazy val flowState = this.fieldEnum[FlowState]("flowState")
  lazy val documentData = this.fieldBasicDBObject("documentData")
  lazy val lastUpdatedTime = this.fieldDateTime("lastUpdatedTime")
  lazy val createdTime = this.fieldDateTime("createdTime")
  lazy val createdDate = this.fieldCalendarDate("createdDate")
  lazy val endTime = this.fieldDateTime("endTime")
  lazy val endDate = this.fieldCalendarDate("endDate")
  lazy val ended = this.fieldBoolean("ended")
  lazy val parentTaskId = this.fieldId("parentTaskId")
}

object FlowUpdate {
  /**
   * Shorthand for a FlowUpdate built entirely from default arguments.
   */
  def apply() = new FlowUpdate()
}
