/*
 * Builds filters over the "task-error" collection and runs them. The lazy fields name the document
 * keys a filter can constrain, each with a type matching its stored value. The finishing methods
 * hand the built query to TaskErrorReader, using either a DB passed in or the one from
 * MonitorMongoGateway.getDb. The companion adds shortcuts that filter by _id, taking either an Id
 * or a hex string that is first turned into an ObjectId.
 */
package com.quamevex.monitormongo.taskerror

import java.util.{ Map => JMap, LinkedHashMap }

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query._
import com.mongodb.DB
import org.bson.types.ObjectId
import com.quamevex.monitormongo.MonitorMongoGateway
import com.quamevex.valey.enums._

class TaskErrorQuery(query: JMap[String,Object] = new LinkedHashMap, ps: String = "") extends Query[TaskErrorCollectionTypes](query, ps) {

	val collectionName = "task-error"

	/**
	 * Being lazy, each field helper is built only when a filter first touches it.
	 */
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

	def findOne(db: DB):Option[TaskErrorRow] = TaskErrorReader(db).findOne(this)
	def findOne:Option[TaskErrorRow] = TaskErrorReader(MonitorMongoGateway.getDb).findOne(this)

	def find(db: DB):List[TaskErrorRow] = TaskErrorReader(db).find(this)
	def find:List[TaskErrorRow] = TaskErrorReader(MonitorMongoGateway.getDb).find(this)

	/**
	 * Unlike find, the result is an Iterator, which can be walked through only once.
	 */
	def lazyFind(db: DB):Iterator[TaskErrorRow] = TaskErrorReader(db).lazyFind(this)
	def lazyFind:Iterator[TaskErrorRow] = TaskErrorReader(MonitorMongoGateway.getDb).lazyFind(this)

	def count(db: DB):Long = TaskErrorReader(db).count(this)
	def count:Long = TaskErrorReader(MonitorMongoGateway.getDb).count(this)

	/**
	 * Existence is found by a full count compared with zero, so it costs as much as count itself.
	 */
	def exists(db: DB):Boolean = count(db) > 0
	def exists:Boolean = count > 0

	def notExists(db: DB):Boolean = !exists(db)
	def notExists:Boolean = !exists

}

object TaskErrorQuery {
	def apply() = {
		new TaskErrorQuery()
	}

	/**
	 * Each shortcut starts from a fresh TaskErrorQuery, so no earlier filter carries over.
	 */
	def findById(id: Id, db: DB):Option[TaskErrorRow] = new TaskErrorQuery()._id.is(id).findOne(db)
	def findById(id: Id):Option[TaskErrorRow] = new TaskErrorQuery()._id.is(id).findOne
	def idExists(id: Id, db: DB):Boolean = new TaskErrorQuery()._id.is(id).exists(db)
	def idExists(id: Id):Boolean = new TaskErrorQuery()._id.is(id).exists
	def withId(id: Id):TaskErrorQuery = new TaskErrorQuery()._id.is(id)

	/**
	 * The String overloads call new ObjectId(id), which throws IllegalArgumentException for a
	 * string that is not a valid hex id, before any database call.
	 */
	def findById(id: String, db: DB):Option[TaskErrorRow] = findById(new ObjectId(id), db)
	def findById(id: String):Option[TaskErrorRow] = findById(new ObjectId(id))
	def idExists(id: String, db: DB):Boolean = idExists(new ObjectId(id), db)
	def idExists(id: String):Boolean = idExists(new ObjectId(id))
	def withId(id: String):TaskErrorQuery = new TaskErrorQuery()._id.is(new ObjectId(id))

}
