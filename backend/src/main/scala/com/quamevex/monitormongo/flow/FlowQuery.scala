/*
 * Builds filter queries on the "flow" collection by chaining field conditions, then hands the
 * finished query to FlowReader to run. Every read method has two forms: one runs against a DB you
 * pass in, and the other fetches the DB from MonitorMongoGateway.getDb on each call. The companion
 * object gives shortcuts that filter on _id alone.
 */
package com.quamevex.monitormongo.flow

import com.iteration3.smile._
import com.iteration3.smile.mongo.query._
import com.quamevex.monitormongo.MonitorMongoGateway
import com.quamevex.valey.enums.FlowState
import com.mongodb.DB
import java.util
import org.bson.types.ObjectId

object FlowQuery {
  def apply() = new FlowQuery()

  def findById(id: Id): Option[FlowRow] = (new FlowQuery)._id.is(id).findOne
  def findById(id: Id, db: DB): Option[FlowRow] = (new FlowQuery)._id.is(id).findOne(db)
  def idExists(id: Id): Boolean = (new FlowQuery)._id.is(id).exists
  def idExists(id: Id, db: DB): Boolean = (new FlowQuery)._id.is(id).exists(db)
  def withId(id: Id) = (new FlowQuery)._id.is(id)

  /**
   * String ids go through new ObjectId, which throws IllegalArgumentException for a string that is
   * not a valid ObjectId hex.
   */
  def findById(id: String): Option[FlowRow] = findById(new ObjectId(id))
  def findById(id: String, db: DB): Option[FlowRow] = findById(new ObjectId(id), db)
  def idExists(id: String): Boolean = idExists(new ObjectId(id))
  def idExists(id: String, db: DB): Boolean = idExists(new ObjectId(id), db)
  def withId(id: String) = (new FlowQuery)._id.is(new ObjectId(id))

}

/**
 * Conditions collect in an ordered map. Each instance gets its own fresh map by default, so
 * separate queries never share conditions.
 */
class FlowQuery(query: util.Map[String, Object] = new util.LinkedHashMap[String, Object](),
                ps: String = "") extends Query[FlowCollectionTypes](query, ps: String) {

  val collectionName = "flow"

  /**
   * Each field is created on first access and named after the document key it filters.
   */
  lazy val _id = fieldId("_id")
  lazy val displayId = fieldString("displayId")
  lazy val cid = fieldString("cid")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val netName = fieldString("netName")
  lazy val teamCode = fieldString("teamCode")
  lazy val source = fieldString("source")
  lazy val flowState: EnumQueryField[FlowCollectionTypes, FlowState] = fieldEnum[FlowState]("flowState")
  lazy val documentData = fieldBasicDBObject("documentData")
  lazy val lastUpdatedTime = fieldDateTime("lastUpdatedTime")
  lazy val createdTime = fieldDateTime("createdTime")
  lazy val createdDate = fieldCalendarDate("createdDate")
  lazy val parentTaskId = fieldId("parentTaskId")
  lazy val priority = fieldInt("priority")
  lazy val linkedFlowId = fieldId("linkedFlowId")

  // read methods
  def findOne(db: DB): Option[FlowRow] = FlowReader(db).findOne(this)
  def findOne: Option[FlowRow] = FlowReader(MonitorMongoGateway.getDb).findOne(this)

  def find(db: DB): List[FlowRow] = FlowReader(db).find(this)
  def find: List[FlowRow] = FlowReader(MonitorMongoGateway.getDb).find(this)

  def lazyFind(db: DB): Iterator[FlowRow] = FlowReader(db).lazyFind(this)
  def lazyFind: Iterator[FlowRow] = FlowReader(MonitorMongoGateway.getDb).lazyFind(this)

  def count(db: DB): Long = FlowReader(db).count(this)
  def count: Long = FlowReader(MonitorMongoGateway.getDb).count(this)

  /**
   * True when the count is at least one. This counts every matching document rather than stopping
   * at the first match.
   */
  def exists(db: DB): Boolean = count(db) > 0
  def exists: Boolean = count > 0

  def notExists(db: DB): Boolean = !exists(db)
  def notExists: Boolean = !exists

}
