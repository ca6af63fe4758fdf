/*
 * Builds update documents for the same task-summary fields, using an UpdateOptionsBuilder, on top
 * of the Update base. Field handles are lazy and are created on first use, like those on
 * TaskSummaryQuery.
 */
package com.quamevex.monitormongo.tasksummary

import java.util.{Map => JMap}
import java.util.LinkedHashMap

import com.iteration3.smile.mongo.query._

object TaskSummaryUpdate {

  def apply() =
    new TaskSummaryUpdate(new LinkedHashMap[String, Object], new UpdateOptionsBuilder, "")

}

/**
 * The update map, options builder and ps each default to fresh empty values, which matches
 * apply().
 */
class TaskSummaryUpdate(update: JMap[String, Object] = new LinkedHashMap[String, Object],
                           options: UpdateOptionsBuilder = new UpdateOptionsBuilder, ps: String = "")
  extends Update[TaskSummaryCollectionTypes](update, options, ps) {

  lazy val _id = fieldId("_id")

  lazy val teamCode = fieldString("teamCode")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val taskName = fieldString("taskName")
  lazy val priority = fieldInt("priority")

  lazy val readyCount = fieldInt("readyCount")
  lazy val allocatedCount = fieldInt("allocatedCount")
  lazy val startedCount = fieldInt("startedCount")
  lazy val exitQCount = fieldInt("exitQCount")

  lazy val exceptionCount = fieldInt("exceptionCount")
  lazy val completedTodayCount = fieldInt("completedTodayCount")

}
