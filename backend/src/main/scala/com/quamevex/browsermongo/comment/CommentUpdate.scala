/*
 * Declares typed accessors for the fields of a comment document, each tied to its stored key name,
 * so update operations can be composed on them. The update map, options builder and ps string are
 * passed straight to the Update base class.
 */
package com.quamevex.browsermongo.comment

import com.quamevex.prism.enums._
import com.iteration3.smile.mongo.query._
import java.util.{Map => JMap, LinkedHashMap => JLinkedHashMap}

class CommentUpdate(update: JMap[String, Object] = new JLinkedHashMap[String, Object](), options: UpdateOptionsBuilder = new UpdateOptionsBuilder, ps: String = "") extends Update[CommentCollectionTypes](update, options, ps) {

  /**
   * The keys and value kinds match those in CommentQuery, so queries and updates address the same
   * fields.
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

}

object CommentUpdate {

  def apply(): CommentUpdate = new CommentUpdate()

}
