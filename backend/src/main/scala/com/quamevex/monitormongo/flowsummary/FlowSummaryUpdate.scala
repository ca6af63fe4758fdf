/*
 * Describes changes to flow-summary documents through typed handles for the same six keys the
 * query class offers. Field definitions, update options and ps all pass straight to the Update
 * base.
 */
package com.quamevex.monitormongo.flowsummary

import com.iteration3.smile.mongo.query._
import com.iteration3.smile.util.joda.Implicits._

import scala.collection.JavaConverters._

// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
// Update

object FlowSummaryUpdate {
  def apply() = new FlowSummaryUpdate()
}

/**
 * Both the update map and the options builder default to fresh empty instances.
 */
class FlowSummaryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap(),
                        options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                        ps: String = "") extends Update[FlowSummaryCollectionTypes](update, options, ps) {
   /* fields */
   lazy val _id = fieldId("_id")
   lazy val date = fieldCalendarDate("date")
   lazy val teamCode = fieldString("teamCode")
   lazy val fqFlowName = fieldString("fqFlowName")
   lazy val createdToday = fieldInt("createdToday")
   lazy val completedToday = fieldInt("completedToday")
 }
