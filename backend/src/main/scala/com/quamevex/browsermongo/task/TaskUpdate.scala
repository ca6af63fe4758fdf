/*
 * Holds update settings for the task collection. A TaskUpdate passes a change map, an options
 * builder and ps to the inherited Update, and offers one typed accessor per task field, each built
 * by a field helper from that class with its stored name.
 */
package com.quamevex.browsermongo.task

import java.{util => ju}
import com.iteration3.smile.mongo.query._

import com.quamevex.valey.enums._

/**
 * The default map is a LinkedHashMap, which keeps its keys in insertion order.
 */
class TaskUpdate(update: ju.Map[String, AnyRef] = new ju.LinkedHashMap[String, AnyRef](), options: UpdateOptionsBuilder = new UpdateOptionsBuilder, ps: String = "") extends Update[TaskCollectionTypes](update, options, ps) {

  /**
   * Accessors are lazy, so each helper runs only on first use; the string argument is the stored
   * field name.
   */
  lazy val _id = fieldId("_id")
  lazy val flowId = fieldId("flowId")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val teamCode = fieldString("teamCode")
  lazy val flowState = fieldEnum[FlowState]("flowState")
  lazy val cid = fieldString("cid")
  lazy val displayId = fieldString("displayId")
  lazy val taskId = fieldId("taskId")
  lazy val taskName = fieldString("taskName")
  lazy val taskType = fieldEnum[TaskType]("taskType")
  lazy val taskInput = fieldBasicDBObject("taskInput")
  lazy val taskOutput = fieldBasicDBObject("taskOutput")
  lazy val taskState = fieldEnum[TaskState]("taskState")
  lazy val allocatedTo = fieldString("allocatedTo")
  lazy val createdDate = fieldCalendarDate("createdDate")
  lazy val readyTime = fieldDateTime("readyTime")
  lazy val allocatedTime = fieldDateTime("allocatedTime")
  lazy val startedTime = fieldDateTime("startedTime")
  lazy val endTime = fieldDateTime("endTime")
  lazy val endDate = fieldCalendarDate("endDate")
}

object TaskUpdate {

  /**
   * Builds an update with every default: an empty map, a new options builder and an empty ps.
   */
  def apply() = new TaskUpdate
}
