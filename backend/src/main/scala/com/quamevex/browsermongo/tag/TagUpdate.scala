/*
 * Typed builder for updates to tag documents: each lazy field is created on first use by the base
 * Update helpers and records its change under its key in the shared update map.
 */
package com.quamevex.browsermongo.tag

import com.iteration3.smile.mongo.query.{UpdateOptionsBuilder, Update, IdUpdateField, StringUpdateField}
import java.util.Map

class TagUpdate(update: Map[String, AnyRef] = new java.util.LinkedHashMap[String, AnyRef](), options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "") extends Update[TagCollectionTypes](update, options, ps) {

	lazy val _id = fieldId("_id")

	lazy val flowId = fieldId("flowId")

	lazy val taskId = fieldId("taskId")

	lazy val key = fieldString("key")

	lazy val value = fieldString("value")
}

object TagUpdate {
	def apply() = new TagUpdate()
}
