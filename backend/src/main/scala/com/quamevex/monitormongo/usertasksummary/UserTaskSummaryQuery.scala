/*
 * Builds MongoDB queries over the user-task-summary collection and runs them through
 * UserTaskSummaryReader. The companion object offers shortcuts keyed on _id, and its String
 * overloads parse the text into an ObjectId before delegating to the Id versions. Each fetch,
 * count and existence method on the class comes in two forms: one takes an explicit DB, and the
 * other uses MonitorMongoGateway.getDb.
 */
package com.quamevex.monitormongo.usertasksummary

import scala.collection.JavaConversions._
import com.quamevex.monitormongo._

import org.bson.types.ObjectId
import com.mongodb.DB

import com.iteration3.smile.Id

import com.iteration3.smile.mongo.query._

object UserTaskSummaryQuery {

  def apply() : UserTaskSummaryQuery = new UserTaskSummaryQuery()

  def findById(id: Id) : Option[UserTaskSummaryRow] = new UserTaskSummaryQuery()._id is id findOne
  def findById(id: Id, db: DB) : Option[UserTaskSummaryRow] = new UserTaskSummaryQuery()._id is id findOne(db)
  def idExists(id: Id) : Boolean = new UserTaskSummaryQuery()._id is id exists
  def idExists(id: Id, db: DB) : Boolean = new UserTaskSummaryQuery()._id is id exists(db)

  def withId(id: Id) : UserTaskSummaryQuery = new UserTaskSummaryQuery()._id is id

  /**
   * A string that is not a valid ObjectId makes the ObjectId constructor throw, so a malformed id
   * fails before any database access.
   */
  def findById(id: String) : Option[UserTaskSummaryRow] = findById(new ObjectId(id))
  def findById(id: String, db: DB) : Option[UserTaskSummaryRow] = findById(new ObjectId(id), db)
  def idExists(id: String) : Boolean = idExists(new ObjectId(id))
  def idExists(id: String, db: DB) : Boolean = idExists(new ObjectId(id), db)

  def withId(id: String) : UserTaskSummaryQuery = new UserTaskSummaryQuery()._id is new ObjectId(id)
}

class UserTaskSummaryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[UserTaskSummaryCollectionTypes] (query, ps)
{
  val collectionName = "user-task-summary"

  /**
   * Field builders are lazy, so each is built only when a condition first names it; `_id is id`
   * yields a UserTaskSummaryQuery, as withId's return type shows.
   */
  lazy val _id = fieldId("_id")
  lazy val date = fieldCalendarDate("date")
  lazy val teamCode = fieldString("teamCode")
  lazy val taskName = fieldString("taskName")
  lazy val allocatedTo = fieldString("allocatedTo")
  lazy val completedToday = fieldInt("completedToday")

  def findOne(db: DB) : Option[UserTaskSummaryRow] = UserTaskSummaryReader(db).findOne(this)
  def findOne : Option[UserTaskSummaryRow] = UserTaskSummaryReader(MonitorMongoGateway.getDb).findOne(this)

  def find(db: DB) : List[UserTaskSummaryRow]  = UserTaskSummaryReader(db).find(this)
  def find : List[UserTaskSummaryRow]  = UserTaskSummaryReader(MonitorMongoGateway.getDb).find(this)

  /**
   * Returns an Iterator instead of the List that find builds, so callers can walk the results
   * without holding them all at once.
   */
  def lazyFind(db: DB) : Iterator[UserTaskSummaryRow]  = UserTaskSummaryReader(db).lazyFind(this)
  def lazyFind : Iterator[UserTaskSummaryRow]  = UserTaskSummaryReader(MonitorMongoGateway.getDb).lazyFind(this)

  def count(db: DB) : Long = UserTaskSummaryReader(db).count(this)
  def count : Long = UserTaskSummaryReader(MonitorMongoGateway.getDb).count(this)

  /**
   * Existence comes from the full count, so the database counts every match instead of stopping at
   * the first.
   */
  def exists(db: DB) : Boolean = count(db) > 0
  def exists : Boolean = count > 0

  def notExists(db: DB) : Boolean = !exists(db)
  def notExists : Boolean = !exists
}
