/*
 * Declares the update builder for task-error documents, with the same eleven keys as
 * TaskErrorQuery and the same types for each, so a change can be assembled field by field. The
 * update map, the options and ps go unchanged to the Update base.
 */
package com.quamevex.monitormongo.taskerror

import java.util.{ Map => JMap, LinkedHashMap }

import com.iteration3.smile.mongo.query._
import com.quamevex.valey.enums._

class TaskErrorUpdate(update: JMap[String,Object] = new LinkedHashMap, options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "") extends Update[TaskErrorCollectionTypes](update,options, ps) {

	lazy val _id = fieldId("_id")
	lazy val taskId = fieldId("taskId")
	lazy val flowId = fieldId("flowId")
	lazy val state = fieldEnum[TaskState]("state")
	lazy val summary = fieldString("summary")
	lazy val details = fieldString("details")
	lazy val outputData = fieldBasicDBObject("outputData")
	lazy val constraintList = listField[String]("constraintList")
	lazy val errorTime = fieldDateTime("errorTime")
	lazy val errorDate = fieldCalendarDate("errorDate")
	lazy val isHistory = fieldBoolean("isHistory")

}

/**
 * Lets callers write TaskErrorUpdate() to start from an empty map and default options.
 */
object TaskErrorUpdate {
	def apply() = {
		new TaskErrorUpdate()
	}

}
