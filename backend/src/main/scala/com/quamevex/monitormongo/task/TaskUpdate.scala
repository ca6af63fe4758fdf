/*
 * Describes an update on the task collection. The constructor passes a string-keyed map, an
 * options builder and a string to the generic Update base typed by TaskCollectionTypes. Each lazy
 * member is a typed handle for one task document field, named by its string. The companion's apply
 * builds one from all defaults.
 */
package com.quamevex.monitormongo.task

import java.util

import com.iteration3.smile.mongo.query._
import com.quamevex.valey.enums.{TaskState, TaskType}

/**
 * By default each instance gets its own empty LinkedHashMap, which iterates in insertion order,
 * and its own fresh options builder, unless callers pass theirs in.
 */
class TaskUpdate(update: util.Map[String, AnyRef] = new util.LinkedHashMap[String, AnyRef](),
                 options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                 ps: String = "")
extends Update[TaskCollectionTypes](update, options, ps){

  /**
   * Each handle is lazy, so it is built only on first access; its string must match the stored
   * field name exactly.
   */
  lazy val _id                   = fieldId("_id")
  lazy val taskName              = fieldString("taskName")
  lazy val taskType              = fieldEnum[TaskType]("taskType")
  lazy val cid                   = fieldString("cid")
  lazy val displayId             = fieldString("displayId")
  lazy val flowId                = fieldId("flowId")
  lazy val fqFlowName            = fieldString("fqFlowName")
  lazy val teamCode              = fieldString("teamCode")
  lazy val taskInput             = fieldBasicDBObject("taskInput")
  lazy val taskOutput            = fieldBasicDBObject("taskOutput")
  lazy val taskState             = fieldEnum[TaskState]("taskState")
  lazy val allocatedTo           = fieldString("allocatedTo")
  lazy val flowCreatedDate       = fieldCalendarDate("flowCreatedDate")
  lazy val createdDate           = fieldCalendarDate("createdDate")
  lazy val readyTime             = fieldDateTime("readyTime")
  lazy val allocatedTime         = fieldDateTime("allocatedTime")
  lazy val startedTime           = fieldDateTime("startedTime")
  lazy val endTime               = fieldDateTime("endTime")
  lazy val endDate               = fieldCalendarDate("endDate")
  lazy val lastUserActivityTime  = fieldDateTime("lastUserActivityTime")
  lazy val lastUpdatedTime       = fieldDateTime("lastUpdatedTime")
  lazy val priority              = fieldInt("priority")
  lazy val parentTaskId          = fieldId("parentTaskId")

}

object TaskUpdate {
  def apply() = new TaskUpdate()
}
