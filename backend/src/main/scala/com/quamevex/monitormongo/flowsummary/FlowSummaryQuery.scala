/*
 * Builds and runs lookups against the "flow-summary" MongoDB collection, yielding FlowSummaryRow
 * values. The companion object gives shortcuts that constrain _id, and its String overloads turn
 * the text into an ObjectId before delegating to the Id versions. A class instance exposes typed
 * field handles named after the document keys. Its terminal methods hand the instance to a
 * FlowSummaryReader, built on either the DB passed in or the one from MonitorMongoGateway.getDb.
 */
package com.quamevex.monitormongo.flowsummary

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query._
import com.iteration3.smile.util.joda.Implicits._
import com.quamevex.monitormongo.MonitorMongoGateway
import com.mongodb.DB
import org.bson.types.ObjectId

import scala.collection.JavaConverters._

// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
// Query

object FlowSummaryQuery {
  def apply() = new FlowSummaryQuery()
  def findById(id: Id) = new FlowSummaryQuery()._id.is(id).findOne
  def findById(id: Id, db: DB) = new FlowSummaryQuery()._id.is(id).findOne(db)
  def idExists(id: Id) = new FlowSummaryQuery()._id.is(id).exists
  def idExists(id: Id, db: DB) = new FlowSummaryQuery()._id.is(id).exists(db)
  def withId(id: Id) = new FlowSummaryQuery()._id.is(id)
  /**
   * new ObjectId throws IllegalArgumentException when the string is not a valid 24-character hex
   * id, so the String overloads fail on such input instead of returning None or false.
   */
  def findById(id: String): Option[FlowSummaryRow] = findById(new ObjectId(id))
  def findById(id: String, db: DB): Option[FlowSummaryRow] = findById(new ObjectId(id), db)
  def idExists(id: String): Boolean = idExists(new ObjectId(id))
  def idExists(id: String, db: DB): Boolean = idExists(new ObjectId(id), db)
  def withId(id: String) = new FlowSummaryQuery()._id.is(new ObjectId(id))
}

/**
 * The default query map is a LinkedHashMap, so criteria keep the order in which they were added.
 */
class FlowSummaryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap(), ps: String = "")
  extends Query[FlowSummaryCollectionTypes](query, ps) {
  val collectionName = "flow-summary"

  /** query fields **/
  lazy val _id = fieldId("_id")
  /**
   * The handles are lazy, so each is created only when first used and then reused on that
   * instance.
   */
  lazy val date = fieldCalendarDate("date")
  lazy val teamCode = fieldString("teamCode")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val createdToday = fieldInt("createdToday")
  lazy val completedToday = fieldInt("completedToday")

  def findOne(db: DB): Option[FlowSummaryRow]          = FlowSummaryReader(db).findOne(this)
  /**
   * Each overload without a DB resolves MonitorMongoGateway.getDb on every call rather than
   * caching a database.
   */
  def findOne: Option[FlowSummaryRow]                  = FlowSummaryReader(MonitorMongoGateway.getDb).findOne(this)
  def find(db: DB): List[FlowSummaryRow]               = FlowSummaryReader(db).find(this)
  def find: List[FlowSummaryRow]                       = FlowSummaryReader(MonitorMongoGateway.getDb).find(this)
  def lazyFind(db: DB): Iterator[FlowSummaryRow]       = FlowSummaryReader(db).lazyFind(this)
  def lazyFind: Iterator[FlowSummaryRow]               = FlowSummaryReader(MonitorMongoGateway.getDb).lazyFind(this)
  def count(db: DB): Long                              = FlowSummaryReader(db).count(this)
  def count: Long                                      = FlowSummaryReader(MonitorMongoGateway.getDb).count(this)
  /**
   * This counts every match rather than stopping at the first: a count of 3 gives true and a count
   * of 0 gives false.
   */
  def exists(db: DB): Boolean                          = count(db) > 0
  def exists: Boolean                                  = count > 0
  def notExists(db: DB): Boolean                       = !exists(db)
  def notExists: Boolean                               = !exists
}
