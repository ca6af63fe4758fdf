/*
 * Typed query builder and lookup entry points for the "flow-reset" MongoDB collection, whose
 * documents hold an _id and two flow ids. Conditions are chained onto a FlowResetQuery through its
 * field handles, and the query is then handed to a fresh FlowResetReader for find, lazy find or
 * count. Each lookup has two overloads: one takes an explicit DB, the other uses
 * MonitorMongoGateway.getDb. The companion object builds one-condition _id queries from either an
 * Id or a hex string.
 */
package com.quamevex.monitormongo.flowreset

import com.iteration3.smile.Id
import com.iteration3.smile.common._
import com.iteration3.smile.mongo._
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.mongo.query._
import com.iteration3.smile.mongo.query.Conditions._
import com.iteration3.smile.mongo.Implicits._
import com.mongodb.DB
import org.bson.types.ObjectId
import scala.collection.JavaConversions._
import com.quamevex.monitormongo._, com.quamevex.monitormongo.Implicits._
import scala.language.implicitConversions

class FlowResetQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object], ps: String = "") extends
        Query[FlowResetCollectionTypes](query, ps) {
  // Collection name
  val collectionName = "flow-reset"

  /**
     * Fields for querying
     */
  // _id
  lazy val _id = fieldId("_id")
  // newFlowId
  lazy val newFlowId = fieldId("newFlowId")
  // oldFlowId
  lazy val oldFlowId = fieldId("oldFlowId")

  /**
   * Search operations
   */
  def findOne(db: DB): Option[FlowResetRow] = FlowResetReader(db).findOne(this)
  /**
   * The no-argument overloads differ only in the database they use: each call fetches it from
   * MonitorMongoGateway and builds a new reader.
   */
  def findOne: Option[FlowResetRow] = FlowResetReader(MonitorMongoGateway.getDb).findOne(this)
  def find(db: DB): List[FlowResetRow] = FlowResetReader(db).find(this)
  def find: List[FlowResetRow] = FlowResetReader(MonitorMongoGateway.getDb).find(this)
  def lazyFind(db: DB): Iterator[FlowResetRow] = FlowResetReader(db).lazyFind(this)
  def lazyFind: Iterator[FlowResetRow] = FlowResetReader(MonitorMongoGateway.getDb).lazyFind(this)

  /**
   * Result set operations
   */
  def count(db: DB): Long = FlowResetReader(db).count(this)
  def count: Long = FlowResetReader(MonitorMongoGateway.getDb).count(this)
  /**
   * Existence is taken from a full count rather than a limited lookup, so it costs as much as
   * counting every match.
   */
  def exists(db: DB): Boolean = count(db) > 0L
  def exists: Boolean = count > 0L
  def notExists(db: DB): Boolean = !exists(db)
  def notExists: Boolean = !exists

}
object FlowResetQuery {
  def apply() = new FlowResetQuery

  /**
   * Each helper starts from an empty query and adds only an _id equality condition, so at most one
   * document matches.
   */
  def findById(id: Id) = (new FlowResetQuery()._id is id).findOne
  def findById(id: Id, db: DB) = (new FlowResetQuery()._id is id).findOne(db)
  def idExists(id: Id) = (new FlowResetQuery()._id is id).exists
  def idExists(id: Id, db: DB) = (new FlowResetQuery()._id is id).exists(db)
  def withId(id: Id) = new FlowResetQuery()._id is id

  /**
   * new ObjectId(String) throws IllegalArgumentException when the string is not a valid ObjectId
   * hex string, so these overloads fail before any database call.
   */
  def findById(id: String): Option[FlowResetRow] = findById(new ObjectId(id))
  def findById(id: String, db: DB): Option[FlowResetRow] = findById(new ObjectId(id), db)
  def idExists(id: String): Boolean = idExists(new ObjectId(id))
  def idExists(id: String, db: DB): Boolean = idExists(new ObjectId(id), db)
  def withId(id: String) = new FlowResetQuery()._id is new ObjectId(id)
}
