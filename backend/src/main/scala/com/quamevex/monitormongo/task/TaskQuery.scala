/*
 * Builds typed MongoDB criteria for the "task" collection and runs them through TaskReader. Each
 * lazy field accessor binds one stored document key. A condition such as _id.is(id) yields a
 * TaskQuery, as withId's return type shows, so conditions can be chained before a terminal call.
 * Each terminal method has two overloads: one takes an explicit DB, and the other uses
 * MonitorMongoGateway.getDb. exists and notExists are derived from count, and the companion adds
 * id shortcuts that turn string ids into ObjectId first.
 */
package com.quamevex.monitormongo.task

import java.util.{Map => JMap, LinkedHashMap => JLinkedHashMap}

import org.bson.types.ObjectId
import org.apache.commons.lang3.StringUtils

import com.mongodb.DB

import com.quamevex.monitormongo._
import com.quamevex.valey.enums._

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query.EnumQueryField

/**
 * With the defaults the query starts with no criteria, and the LinkedHashMap keeps criteria in the
 * order they were added.
 */
class TaskQuery(query: JMap[String, AnyRef] = new JLinkedHashMap[String, AnyRef]
	, ps: String = StringUtils.EMPTY
) extends com.iteration3.smile.mongo.query.Query[TaskCollectionTypes](query, ps) {

	val collectionName = "task"

	lazy val _id = fieldId("_id") 
	lazy val taskName = fieldString("taskName") 
	/**
	 * taskType and taskState declare their EnumQueryField type, so conditions on them take
	 * TaskType and TaskState values.
	 */
	lazy val taskType: EnumQueryField[TaskCollectionTypes, TaskType] = fieldEnum("taskType") 
	lazy val cid = fieldString("cid") 
	lazy val displayId = fieldString("displayId") 
	lazy val flowId = fieldId("flowId") 
	lazy val fqFlowName = fieldString("fqFlowName") 
	lazy val teamCode = fieldString("teamCode") 
	lazy val taskInput = fieldBasicDBObject("taskInput") 
	lazy val taskOutput = fieldBasicDBObject("taskOutput") 
	lazy val taskState: EnumQueryField[TaskCollectionTypes, TaskState] = fieldEnum("taskState") 
	lazy val allocatedTo = fieldString("allocatedTo") 
	lazy val flowCreatedDate = fieldCalendarDate("flowCreatedDate") 
	lazy val createdDate = fieldCalendarDate("createdDate") 
	lazy val readyTime = fieldDateTime("readyTime") 
	lazy val allocatedTime = fieldDateTime("allocatedTime") 
	lazy val startedTime = fieldDateTime("startedTime") 
	lazy val endTime = fieldDateTime("endTime") 
	lazy val endDate = fieldCalendarDate("endDate") 
	lazy val lastUserActivityTime = fieldDateTime("lastUserActivityTime") 
	lazy val lastUpdatedTime = fieldDateTime("lastUpdatedTime") 
	lazy val priority = fieldInt("priority") 
	lazy val parentTaskId = fieldId("parentTaskId") 

	def findOne(db: DB) = {
		TaskReader(db).findOne(this)
	}
	def findOne = {
		TaskReader(MonitorMongoGateway.getDb).findOne(this)
	}
	def find(db: DB) = {
		TaskReader(db).find(this)
	}
	def find = {
		TaskReader(MonitorMongoGateway.getDb).find(this)
	}
	def lazyFind(db: DB) = {
		TaskReader(db).lazyFind(this)
	}
	def lazyFind = {
		TaskReader(MonitorMongoGateway.getDb).lazyFind(this)
	}
	def count(db: DB): Long = {
		TaskReader(db).count(this)
	}
	def count: Long = {
		TaskReader(MonitorMongoGateway.getDb).count(this)
	}
	/**
	 * A full count is run, so a query that matches many tasks counts all of them before the result
	 * is compared with zero.
	 */
	def exists(db: DB): Boolean = {
		count(db) > 0
	}
	def exists: Boolean = {
		count > 0
	}
	def notExists(db: DB): Boolean = {
		!exists(db)
	}
	def notExists: Boolean = {
		!exists
	}
}
object TaskQuery {
	def apply() = {
		new TaskQuery()
	}

	/**
	 * Returns None when no task has this id; the overload below runs against a DB supplied by the
	 * caller.
	 */
	def findById(id: Id): Option[TaskRow] = {
		new TaskQuery()._id.is(id).findOne
	}
	def findById(id: Id, db: DB): Option[TaskRow] = {
		new TaskQuery()._id.is(id).findOne(db)
	}
	def idExists(id: Id): Boolean = {
		new TaskQuery()._id.is(id).exists
	}
	def idExists(id: Id, db: DB): Boolean = {
		new TaskQuery()._id.is(id).exists(db)
	}
	def withId(id: Id): TaskQuery = {
		new TaskQuery()._id.is(id)
	}
	def findById(id: String): Option[TaskRow] = {
		// new ObjectId throws IllegalArgumentException for a string that is not a valid hex
		// ObjectId, so a malformed id fails here rather than returning None.
		findById(new ObjectId(id)) 
	}
	def findById(id: String, db: DB): Option[TaskRow] = {
		findById(new ObjectId(id), db) 
	}
	def idExists(id: String): Boolean = {
		idExists(new ObjectId(id)) 
	}
	def idExists(id: String, db: DB): Boolean = {
		idExists(new ObjectId(id), db) 
	}
	def withId(id: String): TaskQuery = {
		new TaskQuery()._id.is(new ObjectId(id)) 
	}
}
