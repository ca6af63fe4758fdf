/*
 * Builds a typed filter over task documents and runs it. Field accessors add conditions to the
 * query map inherited from Query, and the finder methods pass the whole query to a TaskReader.
 * Each finder has two forms: one takes an explicit DB, the other uses BrowserMongoGateway.getDb.
 * The companion object wraps the common lookups by id.
 */
package com.quamevex.browsermongo.task

import com.iteration3.smile._;
import com.iteration3.smile.mongo.query.{CalendarDateQueryField, BasicDBObjectQueryField, DateTimeQueryField, EnumQueryField, IdQueryField, Query, StringQueryField}
import java.util.Map
import com.quamevex.browsermongo.BrowserMongoGateway
import com.mongodb.DB
import com.quamevex.valey.enums._
import org.bson.types.ObjectId


class TaskQuery(query: Map[String, AnyRef] = new java.util.LinkedHashMap[String, AnyRef](), ps: String = "") extends Query[TaskCollectionTypes](query, ps) {

	import scala.collection.JavaConversions._

	val collectionName: String = "task"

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

	/**
	 * Each call builds a new TaskReader over the given or gateway DB and passes this query, so set
	 * all conditions before calling.
	 */
	def findOne(db: DB) = TaskReader(db).findOne(this)
	def findOne = TaskReader(BrowserMongoGateway.getDb).findOne(this)

	def find(db: DB) = TaskReader(db).find(this)
	def find = TaskReader(BrowserMongoGateway.getDb).find(this)

	def lazyFind(db: DB) = TaskReader(db).lazyFind(this)
	def lazyFind = TaskReader(BrowserMongoGateway.getDb).lazyFind(this)

	def count(db: DB) = TaskReader(db).count(this)
	def count = TaskReader(BrowserMongoGateway.getDb).count(this)

	/**
	 * Existence is worked out from a count query: a count of 3 gives true, and 0 gives false.
	 */
	def exists(db: DB): Boolean = count(db) > 0
	def exists: Boolean = count > 0

	def notExists(db: DB): Boolean = !exists(db)
	def notExists: Boolean = !exists
}

object TaskQuery {
	def apply() = new TaskQuery()

	/**
	 * Chains _id.is(id) onto a new query and runs findOne. withId returns the query without
	 * running it, so callers can add more conditions.
	 */
	def findById(id: Id) = TaskQuery()._id.is(id).findOne

	def findById(id: Id, db: DB) = TaskQuery()._id.is(id).findOne(db)

	def idExists(id: Id): Boolean = TaskQuery()._id.is(id).exists

	def idExists(id: Id, db: DB): Boolean = TaskQuery()._id.is(id).exists(db)

	def withId(id: Id) = TaskQuery()._id.is(id)

	/**
	 * String ids are parsed with new ObjectId, which throws IllegalArgumentException if the string
	 * is not a valid id.
	 */
	def findById(id: String): Option[TaskRow] = findById(new ObjectId(id))

	def findById(id: String, db: DB): Option[TaskRow] = findById(new ObjectId(id), db)

	def idExists(id: String): Boolean = idExists(new ObjectId(id))

	def idExists(id: String, db: DB): Boolean = idExists(new ObjectId(id), db)

	def withId(id: String) = TaskQuery()._id.is(new ObjectId(id))
}
