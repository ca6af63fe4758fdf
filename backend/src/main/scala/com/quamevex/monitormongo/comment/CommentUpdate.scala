/*
 * Builds typed update statements for the comment collection over the same field names as
 * CommentQuery. Fields come from the base Update's field factories on first access. The update
 * map, an UpdateOptionsBuilder and ps are handed to that base class, which holds the accumulated
 * changes.
 */
package com.quamevex.monitormongo.comment

import com.iteration3.smile.mongo.query.DateTimeUpdateField
import com.iteration3.smile.mongo.query.EnumUpdateField
import com.iteration3.smile.mongo.query.IdUpdateField
import com.iteration3.smile.mongo.query.StringUpdateField
import com.quamevex.prism.enums.CommentLevel
import com.quamevex.prism.enums.CommentType

/**
 * Both defaults are evaluated per construction, so each CommentUpdate gets its own empty
 * LinkedHashMap and UpdateOptionsBuilder rather than sharing them.
 */
class CommentUpdate(update:java.util.Map[String, Object] = new java.util.LinkedHashMap, options:com.iteration3.smile.mongo.query.UpdateOptionsBuilder = new com.iteration3.smile.mongo.query.UpdateOptionsBuilder(), ps:String = "") extends com.iteration3.smile.mongo.query.Update[CommentCollectionTypes](update, options, ps)
{
	////////////////////////// Properties //////////////////////////
	
	lazy val _id:IdUpdateField[CommentCollectionTypes] = fieldId("_id")
	/**
	 * The keys must match those in CommentQuery so that an update and its filter address the same
	 * stored fields.
	 */
	lazy val flowId:IdUpdateField[CommentCollectionTypes] = fieldId("flowId")
	lazy val taskId:IdUpdateField[CommentCollectionTypes] = fieldId("taskId")
	lazy val commentedBy:StringUpdateField[CommentCollectionTypes] = fieldString("commentedBy")
	lazy val createdTime:DateTimeUpdateField[CommentCollectionTypes] = fieldDateTime("createdTime")
	lazy val commentType:EnumUpdateField[CommentCollectionTypes, CommentType] = fieldEnum("commentType")
	lazy val commentLevel:EnumUpdateField[CommentCollectionTypes, CommentLevel] = fieldEnum("commentLevel")
	lazy val comment:StringUpdateField[CommentCollectionTypes] = fieldString("comment")
}

////////////////////////// Companion methods //////////////////////////

object CommentUpdate
{
	def apply():CommentUpdate = new CommentUpdate()
}
