package com.quamevex.browsermongo.tag

//$COVERAGE-OFF$Template code

import com.iteration3.smile.Id
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.mongo._
import com.iteration3.smile.mongo.reader._
import com.mongodb._
import com.quamevex.browsermongo.BrowserMongoGateway

/**
 * Creates an instance of the row object (case class) + companion object
 */
case class TagRow (
	val _id: Id = null,
	val flowId: Id = null,
	val taskId: Option[Id] = None,
	val key: String = null,
	val value: String = null
) extends RowObject {

	/**
	 * Constructor using a wrapped DBObject
	 */
	def this(wrapper: BasicDbObjectWrapper) {
		// These keys must match the ones written in toDBObject and the field names in TagQuery, or
		// a stored row reads back with missing values.
		this(
			wrapper.getId("_id"),
			wrapper.getId("flowId"),
			wrapper.getIdOption("taskId"),
			wrapper.getString("key"),
			wrapper.getString("value")
		)
	}

	/**
	 * Constructor using a contained BasicDBObject
	 */
	def this(dbObject: BasicDBObject) {
		this(new BasicDbObjectWrapper(dbObject))
	}

	/**
	 * Transforms a TagRow into a BasicDBObject
	 * 
	 * @return the resulting BasicDBObject
	 */
	def toDBObject: BasicDBObject = {

		val ret = new BasicDBObject()
		val wrapper = new BasicDbObjectWrapper(ret)

		// Keys here must stay in step with the reading constructor above.
		wrapper.putId("_id",_id)
		wrapper.putId("flowId",flowId)
		wrapper.putIdOption("taskId",taskId)
		wrapper.putString("key",key)
		wrapper.putString("value",value)
		
		ret
	}

	/**
	 * Check constraints on the this object
	 * 
	 * @returns the map of broken constraints (key=constraint, value=message)
	 */
	def check = {

		// Messages for broken constraints, keyed like the constraints
		def messages: Map[String,String] = Map(
		)

		// Constraints by name
		def constraints: Map[String,String] = Map(
		)

		// Both maps are empty, so no constraint is checked for a tag row.
		ConstraintsChecker.checkConstraints(constraints,messages)
	}
	
	override def toString(): String = {
		"TagRow(" +
		(if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
		(if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
		(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
		(if (key == null) "key=null" else "key=" + key.toString) + "," +
		(if (value == null) "value=null" else "value=" + value.toString) +
		")"
	}

}

object TagRow {
}

class TagReader(db: DB) extends MongoReader[TagCollectionTypes](db,"tag") {

}

object TagReader {
	def apply(
		db: DB = BrowserMongoGateway.getDb
	): TagReader = new TagReader(db)
}

class TagWriter(db: DB) extends MongoWriter[TagCollectionTypes](db,"tag") {

	/**
	 * An empty TagQuery carries no conditions, so this removes every document in the collection.
	 */
	def remove(): Unit = remove(TagQuery())
	def removeById(id: String): Unit = remove(TagQuery()._id.is(new Id(id)))
	def removeById(id: Id): Unit = remove(TagQuery()._id.is(id))
}

object TagWriter {
	def apply(
		db: DB = BrowserMongoGateway.getDb
	): TagWriter = new TagWriter(db)
}

/**
 * Check the validity of the collection
 */
object TagChecker extends MongoChecker {

	/**
	 * Checks all objects in the collection and returns map of ids of broken objects with its constraints
	 */
	def check: Map[String,String] = {
		val ret = scala.collection.mutable.Map.empty[String,String]
		// Iterates lazily over the whole collection on the gateway DB, so the rows are not all
		// loaded into a list first.
		for (row <- TagQuery().lazyFind) {
			val check = row.check
			if (check.nonEmpty) {
				// Only rows with broken constraints are recorded; constraint names "a" and "b"
				// give "Constraint(a,b)".
				ret += (row._id.toString -> check.keySet.toList.mkString("Constraint(",",",")"))
			}
		}
		ret.toMap
	}
}

trait TagCollectionTypes extends CollectionTypes {
	type Row = TagRow
	type Query = TagQuery
	type Update =TagUpdate
}
