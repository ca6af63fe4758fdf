/*
 * Builds update documents for the tag collection. Its field accessors cover the same five fields
 * that TagQuery filters on.
 */
package com.quamevex.monitormongo.tag

import com.iteration3.smile.mongo.query.{UpdateOptionsBuilder, Update}

class TagUpdate(update: java.util.Map[String, AnyRef] = new java.util.LinkedHashMap[String, AnyRef](), options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "") extends Update[TagCollectionTypes](update, options, ps) {

  lazy val _id = fieldId("_id")
  lazy val flowId = fieldId("flowId")
  lazy val taskId = fieldId("taskId")
  lazy val key = fieldString("key")
  lazy val value = fieldString("value")
}

object TagUpdate {
  def apply() = new TagUpdate()
}
