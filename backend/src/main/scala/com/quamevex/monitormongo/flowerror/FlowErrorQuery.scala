/*
 * Builds filter queries over the "flow-error" collection and runs them through FlowErrorReader to
 * get FlowErrorRow results. Each lazy field wraps one document key with a typed helper from the
 * base Query, and the query map is handed to that base class. Every read comes in two forms: one
 * takes a DB, the other gets one from MonitorMongoGateway.
 */
package com.quamevex.monitormongo.flowerror

import com.iteration3.smile.mongo.query._
import org.bson.types.ObjectId
import java.util.{LinkedHashMap, Map => JavaMap}
import com.quamevex.valey.enums._
import com.quamevex.monitormongo.MonitorMongoGateway
import com.iteration3.smile._
import com.mongodb.DB

class FlowErrorQuery(
    query: JavaMap[String, AnyRef] = new LinkedHashMap[String, AnyRef](),
    ps: String = "")
  extends Query[FlowErrorCollectionTypes](query, ps) {

  val collectionName = "flow-error"

  /**
   * Because the fields are lazy, a helper is built only for the keys a caller actually uses.
   */
  lazy val _id = fieldId("_id")

  lazy val flowId = fieldId("flowId")

  lazy val state = fieldEnum[FlowState]("state")

  lazy val summary = fieldString("summary")

  lazy val details = fieldString("details")

  lazy val documentData = fieldBasicDBObject("documentData")

  lazy val constraintList = listField[String]("constraintList")

  lazy val errorTime = fieldDateTime("errorTime")

  lazy val errorDate = fieldCalendarDate("errorDate")

  lazy val isHistory = fieldBoolean("isHistory")

  def findOne(db: DB): Option[FlowErrorRow] = FlowErrorReader(db).findOne(this)

  /**
   * Same as findOne(db), but it calls MonitorMongoGateway.getDb on each use.
   */
  def findOne: Option[FlowErrorRow] = FlowErrorReader(MonitorMongoGateway.getDb).findOne(this)

  def find(db: DB): List[FlowErrorRow] = FlowErrorReader(db).find(this)

  def find: List[FlowErrorRow] = FlowErrorReader(MonitorMongoGateway.getDb).find(this)

  def lazyFind(db: DB): Iterator[FlowErrorRow] = FlowErrorReader(db).lazyFind(this)

  def lazyFind: Iterator[FlowErrorRow] = FlowErrorReader(MonitorMongoGateway.getDb).lazyFind(this)

  def count(db: DB): Long = FlowErrorReader(db).count(this)

  def count: Long = FlowErrorReader(MonitorMongoGateway.getDb).count(this)

  /**
   * This is derived from count, so an existence check runs a full count: a count of 3 gives true
   * and a count of 0 gives false.
   */
  def exists(db: DB): Boolean = count(db) > 0

  def exists: Boolean = count > 0

  def notExists(db: DB): Boolean = !exists(db)

  def notExists: Boolean = !exists
}

object FlowErrorQuery {
  def apply() = new FlowErrorQuery

  /**
   * Each call starts from a new FlowErrorQuery, so conditions from earlier calls never carry over.
   */
  def findById(id: Id): Option[FlowErrorRow] = (new FlowErrorQuery()._id is id).findOne
  def findById(id: Id, db: DB): Option[FlowErrorRow] = (new FlowErrorQuery()._id is id).findOne(db)
  def idExists(id: Id): Boolean = (new FlowErrorQuery()._id is id).exists
  def idExists(id: Id, db: DB): Boolean = (new FlowErrorQuery()._id is id).exists(db)
  def withId(id: Id) = new FlowErrorQuery()._id is id

  /**
   * String ids are turned into an ObjectId first, so a string that is not a valid ObjectId makes
   * the constructor throw instead of returning None.
   */
  def findById(id: String): Option[FlowErrorRow] = findById(new ObjectId(id))
  def findById(id: String, db: DB): Option[FlowErrorRow] = findById(new ObjectId(id), db)
  def idExists(id: String): Boolean = idExists(new ObjectId(id))
  def idExists(id: String, db: DB): Boolean = idExists(new ObjectId(id), db)
  def withId(id: String) = new FlowErrorQuery()._id is new ObjectId(id)
}
