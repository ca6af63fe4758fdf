package com.quamevex.browsermongo.tag

//$COVERAGE-OFF$Template code

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query._
import com.mongodb._
import com.quamevex.browsermongo.BrowserMongoGateway
import java.util.LinkedHashMap

/**
 * The LinkedHashMap keeps conditions in the order they are added.
 */
class TagQuery(
	query: java.util.Map[String,Object] = new LinkedHashMap[String,Object],
	ps: String = ""
) extends Query[TagCollectionTypes](query, ps) {

	/**
	 * Must equal the collection name given to TagReader and TagWriter.
	 */
	val collectionName = "tag"

	/**
	 * Field names must match the keys TagRow reads and writes; being lazy, each field helper is
	 * built only when first used.
	 */
	lazy val _id = fieldId("_id")
	lazy val flowId = fieldId("flowId")
	lazy val taskId = fieldId("taskId")
	lazy val key = fieldString("key")
	lazy val value = fieldString("value")

	/**
	 * find one TagRow and wrap in Option or None if not found
	 */
	def findOne(db: DB): Option[TagRow] = TagReader(db).findOne(this)
	/**
	 * find one TagRow and wrap in Option or None if not found
	 * Uses DB from BrowserMongoGateway
	 */
	def findOne: Option[TagRow] = TagReader(BrowserMongoGateway.getDb).findOne(this)

	/**
	 * Greedy find that returns list of all results (watch for cursor overflow) 
	 */
	def find(db: DB): List[TagRow] = TagReader(db).find(this)
	/**
	 * Greedy find that returns list of all results (watch for cursor overflow) 
	 * Uses DB from BrowserMongoGateway
	 */
	def find: List[TagRow] = TagReader(BrowserMongoGateway.getDb).find(this)

	/**
	 * Lazy find that returns iterator
	 */
	def lazyFind(db: DB): Iterator[TagRow] = TagReader(db).lazyFind(this)
	/**
	 * Lazy find that returns iterator
	 * Uses DB from BrowserMongoGateway
	 */
	def lazyFind: Iterator[TagRow] = TagReader(BrowserMongoGateway.getDb).lazyFind(this)

	/**
	 * Returns count of values that can be retrieved for the query
	 */
	def count(db: DB): Long = TagReader(db).count(this)
	/**
	 * Returns count of values that can be retrieved for the query
	 * Uses DB from BrowserMongoGateway
	 */
	def count: Long = TagReader(BrowserMongoGateway.getDb).count(this)


	/**
	 * Test for existance of a TagRow with given query
	 */
	def exists(db: DB): Boolean = count(db) > 0
	/**
	 * Test for existance of a TagRow with given query
	 * Uses DB from BrowserMongoGateway
	 */
	def exists: Boolean = count > 0

	/**
	 * Test for not existance of a TagRow with given query
	 */
	def notExists(db: DB): Boolean = !exists(db)
	/**
	 * Test for not existance of a TagRow with given query
	 * Uses DB from BrowserMongoGateway
	 */
	def notExists: Boolean = !exists
}

object TagQuery {
	/**
	 * Each helper below starts from a new TagQuery, so conditions never carry over between calls.
	 */
	def apply() = new TagQuery

    // Id helpers
	def findById(id: Id): Option[TagRow] = new TagQuery()._id.is(id).findOne
	def findById(id: Id, db: DB): Option[TagRow] = new TagQuery()._id.is(id).findOne(db)
	/**
	 * Existence is decided by the count of matches being above zero.
	 */
	def idExists(id: Id): Boolean = new TagQuery()._id.is(id).exists
	def idExists(id: Id, db: DB): Boolean = new TagQuery()._id.is(id).exists(db)
	def withId(id: Id) = new TagQuery()._id.is(id)
	// Allow Id lookup using hex string
	def findById(id: String): Option[TagRow] = findById(new Id(id))
	def findById(id: String, db: DB): Option[TagRow] = findById(new Id(id),db)
	def idExists(id: String): Boolean = idExists(new Id(id))
	def idExists(id: String, db: DB): Boolean = idExists(new Id(id),db)
	/**
	 * The string is turned into an Id before querying, so it must be in a form the Id constructor
	 * accepts.
	 */
	def withId(id: String) = new TagQuery()._id.is(new Id(id))
}
