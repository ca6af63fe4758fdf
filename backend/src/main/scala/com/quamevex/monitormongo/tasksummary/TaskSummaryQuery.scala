/*
 * Builds typed query criteria for the "task-summary" collection and runs them through
 * TaskSummaryReader. The companion object offers shortcuts that start a fresh query constrained on
 * _id, taking either an Id or a string wrapped with new Id. Field handles come from the Query
 * base, and calling is(...) on one yields a TaskSummaryQuery that can be chained further or
 * executed. Every action has two forms: one takes an explicit DB, and the other uses
 * MonitorMongoGateway.getDb.
 */
package com.quamevex.monitormongo.tasksummary

import java.util.{Map => JMap}
import java.util.LinkedHashMap
import com.iteration3.smile._

import com.mongodb.DB
import com.iteration3.smile.mongo.query._

import com.quamevex.monitormongo._

object TaskSummaryQuery {

  def apply() =
    // Same empty criteria map and empty ps as the constructor defaults, so TaskSummaryQuery() and
    // new TaskSummaryQuery() start alike.
    new TaskSummaryQuery(new LinkedHashMap[String, Object], "")

  // Query by id
  def findById(id: Id) =
      // Fresh criteria holding only the _id equality, run against the gateway's default DB.
      new TaskSummaryQuery()._id.is(id).findOne
  def findById(id: Id, db: DB) =
      new TaskSummaryQuery()._id.is(id).findOne(db)

  // Check by id
  def idExists(id: Id) =
      new TaskSummaryQuery()._id.is(id).exists
  def idExists(id: Id, db: DB) =
      new TaskSummaryQuery()._id.is(id).exists(db)

  // Query builder by id
  def withId(id: Id) = new TaskSummaryQuery()._id.is(id)

  // Query by string id
  def findById(id: String) : Option[TaskSummaryRow] = findById(new Id(id))
  /**
   * The string is converted with new Id before delegating, so both overloads build identical
   * criteria.
   */
  def findById(id: String, db: DB) : Option[TaskSummaryRow] = findById(new Id(id), db)

  // Check by id
  def idExists(id: String) : Boolean = idExists(new Id(id))
  def idExists(id: String, db: DB) : Boolean = idExists(new Id(id), db)

  // Query builder by id
  def withId(id: String) : TaskSummaryQuery = new TaskSummaryQuery()._id.is(new Id(id))
}

/**
 * The criteria map is a LinkedHashMap, so constraints keep the order in which they were added.
 */
class TaskSummaryQuery(query: JMap[String, Object] = new LinkedHashMap[String, Object], ps: String = "") extends Query[TaskSummaryCollectionTypes](query, ps) {

  val collectionName = "task-summary"

  /**
   * Lazy, so each field handle is created only when the field is first used.
   */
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

  // Query actions
  def findOne(db: DB) : Option[TaskSummaryRow] = TaskSummaryReader(db).findOne(this)
  /**
   * The parameterless forms fetch the DB from MonitorMongoGateway.getDb on every call.
   */
  def findOne :  Option[TaskSummaryRow]  = TaskSummaryReader(MonitorMongoGateway.getDb).findOne(this)

  def find(db: DB) : List[TaskSummaryRow] = TaskSummaryReader(db).find(this)
  def find :  List[TaskSummaryRow]  = TaskSummaryReader(MonitorMongoGateway.getDb).find(this)

  /**
   * Returns an Iterator rather than the List built by find.
   */
  def lazyFind(db: DB) : Iterator[TaskSummaryRow] = TaskSummaryReader(db).lazyFind(this)
  def lazyFind :  Iterator[TaskSummaryRow]  = TaskSummaryReader(MonitorMongoGateway.getDb).lazyFind(this)

  def count(db: DB) : Long = TaskSummaryReader(db).count(this)
  def count : Long = TaskSummaryReader(MonitorMongoGateway.getDb).count(this)

  // Check
  def exists(db: DB) : Boolean = count(db) > 0
  /**
   * Derived from a full count; for example, a count of 3 gives true and a count of 0 gives false.
   */
  def exists : Boolean = count > 0

  /**
   * Costs the same single count as exists.
   */
  def notExists(db: DB) : Boolean = !exists(db)
  def notExists : Boolean = !exists

}
