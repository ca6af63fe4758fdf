/*
 * Builds filters on the tag collection and runs them against the monitor database. Each field
 * accessor adds a condition to the query map passed to Query. Each finder hands the finished query
 * to a TagReader, either on a given DB or on the default one from MonitorMongoGateway. exists and
 * notExists are both derived from count, and the companion object offers shortcuts keyed on _id.
 */
package com.quamevex.monitormongo.tag

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query._
import com.mongodb.DB
import com.quamevex.monitormongo.MonitorMongoGateway
import java.util.LinkedHashMap
import org.bson.types.ObjectId

/**
 * The monitor store's tag collection: one row per (flow[, task], key, value).
 */
class TagQuery(query: java.util.Map[String, Object] = new LinkedHashMap[String, Object], ps: String = "") extends Query[TagCollectionTypes](query, ps) {

  /**
   * Names the collection this query targets, the same "tag" name that TagReader and TagWriter are
   * built with.
   */
  val collectionName = "tag"

  lazy val _id = fieldId("_id")
  lazy val flowId = fieldId("flowId")
  lazy val taskId = fieldId("taskId")
  lazy val key = fieldString("key")
  lazy val value = fieldString("value")

  /**
   * Each overload without a db argument fetches the database from MonitorMongoGateway again on
   * every call.
   */
  def findOne(db: DB): Option[TagRow] = TagReader(db).findOne(this)
  def findOne(): Option[TagRow] = TagReader(MonitorMongoGateway.getDb).findOne(this)

  def find(db: DB): List[TagRow] = TagReader(db).find(this)
  def find(): List[TagRow] = TagReader(MonitorMongoGateway.getDb).find(this)

  def lazyFind(db: DB): Iterator[TagRow] = TagReader(db).lazyFind(this)
  def lazyFind: Iterator[TagRow] = TagReader(MonitorMongoGateway.getDb).lazyFind(this)

  def count(db: DB): Long = TagReader(db).count(this)
  def count: Long = TagReader(MonitorMongoGateway.getDb).count(this)

  def exists(db: DB): Boolean = count(db) > 0
  def exists: Boolean = count > 0

  def notExists(db: DB): Boolean = !exists(db)
  def notExists: Boolean = !exists
}

object TagQuery {
  def apply() = new TagQuery

  /**
   * Each shortcut starts from a fresh TagQuery, so conditions from earlier calls never carry over.
   */
  def findById(id: Id): Option[TagRow] = new TagQuery()._id.is(id).findOne
  def findById(id: Id, db: DB): Option[TagRow] = new TagQuery()._id.is(id).findOne(db)
  def idExists(id: Id): Boolean = new TagQuery()._id.is(id).exists
  def idExists(id: Id, db: DB): Boolean = new TagQuery()._id.is(id).exists(db)
  def withId(id: Id) = new TagQuery()._id.is(id)

  /**
   * A string that is not a valid ObjectId makes new ObjectId throw IllegalArgumentException before
   * any query runs.
   */
  def findById(id: String): Option[TagRow] = findById(new ObjectId(id))
  def findById(id: String, db: DB): Option[TagRow] = findById(new ObjectId(id), db)
  def idExists(id: String): Boolean = idExists(new ObjectId(id))
  def idExists(id: String, db: DB): Boolean = idExists(new ObjectId(id), db)
  def withId(id: String) = new TagQuery()._id.is(new ObjectId(id))
}
