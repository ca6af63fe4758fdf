/*
 * Builds filters over the "comment" collection through typed field accessors, then passes itself
 * to CommentReader to run as a single lookup, a full list, a lazy iterator or a count. Each
 * operation has two forms: one takes an explicit DB, and the parameterless one fetches the
 * database from BrowserMongoGateway.getDb. The companion object adds shortcuts that match a single
 * document by _id.
 */
package com.quamevex.browsermongo.comment

import com.quamevex.prism.enums._
import com.quamevex.browsermongo.BrowserMongoGateway
import com.iteration3.smile._
import com.iteration3.smile.mongo.query._
import com.mongodb.DB
import java.util.{Map => JMap, LinkedHashMap => JLinkedHashMap}

class CommentQuery(query: JMap[String, Object] = new JLinkedHashMap[String, Object](), ps: String = "") extends Query[CommentCollectionTypes](query, ps) {

  val collectionName = "comment"

  /**
   * Each accessor is tied to the stored key named in its string, and its helper type fixes the
   * value kind (id, string, date-time or one of the two enums) used when adding conditions.
   */
  lazy val _id = fieldId("_id")
  lazy val flowId = fieldId("flowId")
  lazy val taskId = fieldId("taskId")
  lazy val taskName = fieldString("taskName")
  lazy val commentedBy = fieldString("commentedBy")
  lazy val createdTime = fieldDateTime("createdTime")
  lazy val commentType = fieldEnum[CommentType]("commentType")
  lazy val commentLevel = fieldEnum[CommentLevel]("commentLevel")
  lazy val comment = fieldString("comment")

  def findOne(db: DB): Option[CommentRow] = CommentReader(db).findOne(this)
  def findOne: Option[CommentRow] = CommentReader(BrowserMongoGateway.getDb).findOne(this)

  def find(db: DB): List[CommentRow] = CommentReader(db).find(this)
  def find: List[CommentRow] = CommentReader(BrowserMongoGateway.getDb).find(this)

  def lazyFind(db: DB): Iterator[CommentRow] = CommentReader(db).lazyFind(this)
  def lazyFind: Iterator[CommentRow] = CommentReader(BrowserMongoGateway.getDb).lazyFind(this)

  def count(db: DB): Long = CommentReader(db).count(this)
  def count: Long = CommentReader(BrowserMongoGateway.getDb).count(this)

  /**
   * Existence is derived from a full count, so any count of one or more gives true and zero gives
   * false.
   */
  def exists(db: DB): Boolean = count(db) > 0L
  def exists: Boolean = count > 0L

  def notExists(db: DB): Boolean = !exists(db)
  def notExists: Boolean = !exists

}

object CommentQuery {

  def apply(): CommentQuery = new CommentQuery()

  /**
   * Each helper starts from a fresh empty CommentQuery, so no earlier conditions leak into the _id
   * match.
   */
  def findById(id: Id): Option[CommentRow] = new CommentQuery()._id.is(id).findOne
  def findById(id: Id, db: DB): Option[CommentRow] = new CommentQuery()._id.is(id).findOne(db)
  def idExists(id: Id): Boolean = new CommentQuery()._id.is(id).exists
  def idExists(id: Id, db: DB): Boolean = new CommentQuery()._id.is(id).exists(db)
  def withId(id: Id): CommentQuery = new CommentQuery()._id.is(id)

  /**
   * String forms wrap the text in an Id and delegate to the Id overloads above, so both paths
   * build the same query.
   */
  def findById(id: String): Option[CommentRow] = findById(new Id(id))
  def findById(id: String, db: DB): Option[CommentRow] = findById(new Id(id), db)
  def idExists(id: String): Boolean = idExists(new Id(id))
  def idExists(id: String, db: DB): Boolean = idExists(new Id(id), db)
  def withId(id: String): CommentQuery = new CommentQuery()._id.is(new Id(id))

}
