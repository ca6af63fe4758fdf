/*
 * Builds typed filters over the comment collection and runs them through CommentReader. Each lazy
 * field comes from the base Query's field factories on first use, and a condition on it such as
 * _id.is returns a CommentQuery that can then call findOne, find, lazyFind or count. Every run
 * method has one overload taking a DB and one that gets it from MonitorMongoGateway.getDb.
 */
package com.quamevex.monitormongo.comment

import com.quamevex.monitormongo.MonitorMongoGateway
import org.bson.types.ObjectId
import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query.DateTimeQueryField
import com.iteration3.smile.mongo.query.EnumQueryField
import com.iteration3.smile.mongo.query.IdQueryField
import com.iteration3.smile.mongo.query.StringQueryField
import com.quamevex.prism.enums.CommentLevel
import com.quamevex.prism.enums.CommentType

/**
 * The default argument is evaluated on each construction, so every new CommentQuery starts with
 * its own empty LinkedHashMap, which keeps conditions in insertion order.
 */
class CommentQuery(query:java.util.Map[String,Object] = new java.util.LinkedHashMap, ps:String = "") extends com.iteration3.smile.mongo.query.Query[CommentCollectionTypes](query, ps)
{
	val collectionName = "comment"
	
	////////////////////////// Properties //////////////////////////
	
	lazy val _id:IdQueryField[CommentCollectionTypes] = fieldId("_id")
	/**
	 * Each name must match the stored document key exactly; fieldId, fieldString, fieldDateTime
	 * and fieldEnum choose the typed wrapper.
	 */
	lazy val flowId:IdQueryField[CommentCollectionTypes] = fieldId("flowId")
	lazy val taskId:IdQueryField[CommentCollectionTypes] = fieldId("taskId")
	lazy val commentedBy:StringQueryField[CommentCollectionTypes] = fieldString("commentedBy")
	lazy val createdTime:DateTimeQueryField[CommentCollectionTypes] = fieldDateTime("createdTime")
	lazy val commentType:EnumQueryField[CommentCollectionTypes, CommentType] = fieldEnum("commentType")
	lazy val commentLevel:EnumQueryField[CommentCollectionTypes, CommentLevel] = fieldEnum("commentLevel")
	lazy val comment:StringQueryField[CommentCollectionTypes] = fieldString("comment")
	
	////////////////////////// Query methods //////////////////////////
	
	def findOne(db:com.mongodb.DB):Option[CommentRow] = CommentReader(db).findOne(this)
	def findOne:Option[CommentRow] = CommentReader(MonitorMongoGateway.getDb).findOne(this)
	def find(db:com.mongodb.DB):List[CommentRow] = CommentReader(db).find(this)
	def find:List[CommentRow] = CommentReader(MonitorMongoGateway.getDb).find(this)
	/**
	 * Unlike find, this yields an Iterator, which can be walked only once.
	 */
	def lazyFind(db:com.mongodb.DB):Iterator[CommentRow] = CommentReader(db).lazyFind(this)
	def lazyFind:Iterator[CommentRow] = CommentReader(MonitorMongoGateway.getDb).lazyFind(this)
	def count(db:com.mongodb.DB):Long = CommentReader(db).count(this)
	def count:Long = CommentReader(MonitorMongoGateway.getDb).count(this)
	/**
	 * Compares the full match count with zero, so many matches still cost a whole count; notExists
	 * just negates this.
	 */
	def exists(db:com.mongodb.DB):Boolean = count(db) > 0
	def exists:Boolean = count > 0
	def notExists(db:com.mongodb.DB):Boolean = !exists(db)
	def notExists:Boolean = !exists
}

////////////////////////// Companion methods //////////////////////////

object CommentQuery
{
	def apply():CommentQuery = new CommentQuery()
	
	def findById(id:Id, db:com.mongodb.DB):Option[CommentRow] = new CommentQuery()._id.is(id).findOne(db)
	def findById(id:Id):Option[CommentRow] = new CommentQuery()._id.is(id).findOne
	def idExists(id:Id, db:com.mongodb.DB):Boolean = new CommentQuery()._id.is(id).exists(db)
	def idExists(id:Id):Boolean = new CommentQuery()._id.is(id).exists
	def withId(id:Id):CommentQuery = new CommentQuery()._id.is(id)
	
	/**
	 * The String overloads go through new ObjectId, which throws IllegalArgumentException for text
	 * that is not a valid hex id, so findById("abc") fails before any query runs.
	 */
	def findById(id:String, db:com.mongodb.DB):Option[CommentRow] = findById(new ObjectId(id), db)
	def findById(id:String):Option[CommentRow] = findById(new ObjectId(id))
	def idExists(id:String, db:com.mongodb.DB):Boolean = idExists(new ObjectId(id), db)
	def idExists(id:String):Boolean = idExists(new ObjectId(id))
	def withId(id:String):CommentQuery = new CommentQuery()._id.is(new ObjectId(id))
}
