/*
 * Builds typed filters over the flow collection and runs them through FlowReader. Each lazy field
 * wraps one document key in a typed query field from the Query base. Calling an operator such as
 * `_id is id` on a field yields a FlowQuery, and the terminal methods hand that query to
 * FlowReader. Each terminal operation has one overload that takes an explicit DB and one that gets
 * it from BrowserMongoGateway.getDb(). The companion object adds id shortcuts and converts string
 * ids to ObjectId first.
 */
package com.quamevex.browsermongo.flow

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query._
import com.quamevex.browsermongo.BrowserMongoGateway
import com.quamevex.valey.enums.FlowState
import com.mongodb.casbah.Imports._
import com.mongodb.DB

/**
 * Starts from an empty ordered filter map by default, so a bare FlowQuery matches every document.
 * ps goes unchanged to Query.
 */
class FlowQuery(query:java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
                                                ps:String = "")
  extends Query[FlowCollectionTypes](query, ps) {

  val collectionName = "flow"

/**
 * Fields are lazy, so each typed wrapper is built only when a filter first uses it.
 */
lazy val _id : IdQueryField[FlowCollectionTypes] = fieldId("_id")

lazy val flowId : IdQueryField[FlowCollectionTypes] = fieldId("flowId")

lazy val displayId : StringQueryField[FlowCollectionTypes] = fieldString("displayId")

lazy val cid : StringQueryField[FlowCollectionTypes] = fieldString("cid")

lazy val fqFlowName : StringQueryField[FlowCollectionTypes] = fieldString("fqFlowName")

lazy val netName : StringQueryField[FlowCollectionTypes] = fieldString("netName")

lazy val teamCode : StringQueryField[FlowCollectionTypes] = fieldString("teamCode")

lazy val source : StringQueryField[FlowCollectionTypes] = fieldString("source")

/**
 * Values are typed by the FlowState enum rather than raw strings.
 */
lazy val flowState : EnumQueryField[FlowCollectionTypes, FlowState] = fieldEnum("flowState")

lazy val documentData : BasicDBObjectQueryField[FlowCollectionTypes] = fieldBasicDBObject("documentData")

lazy val lastUpdatedTime : DateTimeQueryField[FlowCollectionTypes] = fieldDateTime("lastUpdatedTime")

lazy val createdTime : DateTimeQueryField[FlowCollectionTypes] = fieldDateTime("createdTime")

lazy val createdDate : CalendarDateQueryField[FlowCollectionTypes] = fieldCalendarDate("createdDate")

lazy val endTime : DateTimeQueryField[FlowCollectionTypes] = fieldDateTime("endTime")

lazy val endDate : CalendarDateQueryField[FlowCollectionTypes] = fieldCalendarDate("endDate")

lazy val ended : BooleanQueryField[FlowCollectionTypes] = fieldBoolean("ended")

lazy val parentTaskId : IdQueryField[FlowCollectionTypes] = fieldId("parentTaskId")

  def findOne(db:DB): Option[FlowRow] = FlowReader(db).findOne(this)

  def findOne: Option[FlowRow] = FlowReader(BrowserMongoGateway.getDb()).findOne(this)

  def find(db:DB): List[FlowRow] = FlowReader(db).find(this)

  def find: List[FlowRow] = FlowReader(BrowserMongoGateway.getDb()).find(this)

  def lazyFind(db:DB): Iterator[FlowRow] = FlowReader(db).lazyFind(this)

  def lazyFind: Iterator[FlowRow] = FlowReader(BrowserMongoGateway.getDb()).lazyFind(this)

  def count(db:DB): Long = FlowReader(db).count(this)

  def count: Long = FlowReader(BrowserMongoGateway.getDb()).count(this)

  // This runs a full count rather than stopping at the first match, and it is true once the count
  // is 1 or more.
  def exists(db:DB): Boolean = count(db) > 0

  def exists: Boolean = count > 0

  def notExists(db:DB): Boolean = !exists(db)

  def notExists: Boolean = !exists
}

object FlowQuery {
  def apply(): FlowQuery = new FlowQuery

  def findById(id:Id, db:DB): Option[FlowRow] = (new FlowQuery()._id is id).findOne(db)

  /**
   * Postfix syntax parses as (new FlowQuery()._id is id).findOne, using the default database.
   */
  def findById(id:Id): Option[FlowRow] = new FlowQuery()._id is id findOne

  def idExists(id:Id, db:DB): Boolean = (new FlowQuery()._id is id).exists(db)

  def idExists(id:Id): Boolean = new FlowQuery()._id is id exists

  def withId(id:Id): FlowQuery = new FlowQuery()._id is id

  /**
   * new ObjectId throws on a string that is not a valid ObjectId, so a malformed id fails before
   * any query runs.
   */
  def findById(id:String, db:DB): Option[FlowRow] = findById(new ObjectId(id), db)

  def findById(id:String): Option[FlowRow] = findById(new ObjectId(id))

  def idExists(id:String, db:DB): Boolean = idExists(new ObjectId(id), db)

  def idExists(id:String): Boolean = idExists(new ObjectId(id))

  /**
   * Unlike findById, this only builds the filter and runs nothing, so the caller chooses the
   * terminal operation.
   */
  def withId(id:String): FlowQuery = new FlowQuery()._id is new ObjectId(id)
}
