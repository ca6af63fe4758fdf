/*
 * Maps one tag document to and from a case class, and binds that row type to the generic reader,
 * writer and checker. A document is read through BasicDbObjectWrapper into a TagRow, and
 * toDBObject writes it back under the same keys. TagCollectionTypes ties TagRow, TagQuery and
 * TagUpdate together, so MongoReader and MongoWriter can work on the "tag" collection.
 */
package com.quamevex.monitormongo.tag

import com.iteration3.smile.Id
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.mongo._
import com.iteration3.smile.mongo.reader._
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.monitormongo.MonitorMongoGateway
import org.bson.types.ObjectId

/**
 * taskId is an Option, so a tag can belong to a flow without a task. The other reference fields
 * default to null.
 */
case class TagRow(
  _id: Id = null,
  flowId: Id = null,
  taskId: Option[Id] = None,
  key: String = null,
  value: String = null
) extends RowObject {

  // These keys must match the ones written in toDBObject and the field names in TagQuery.
  def this(wrapper: BasicDbObjectWrapper) = this(
    wrapper.getId("_id"),
    wrapper.getId("flowId"),
    wrapper.getIdOption("taskId"),
    wrapper.getString("key"),
    wrapper.getString("value"))

  def this(dbObject: BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))

  /**
   * The wrapper writes into ret, so returning ret gives the filled document.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject()
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putId("_id", _id)
    wrapper.putId("flowId", flowId)
    wrapper.putIdOption("taskId", taskId)
    wrapper.putString("key", key)
    wrapper.putString("value", value)
    ret
  }

  // No constraint is declared for a tag row.
  def check: Map[String, String] = ConstraintsChecker.checkConstraints(Map[String, String](), Map[String, String]())
}

class TagReader(db: DB) extends MongoReader[TagCollectionTypes](db, "tag")

object TagReader {
  def apply(db: DB = MonitorMongoGateway.getDb): TagReader = new TagReader(db)
}

class TagWriter(db: DB) extends MongoWriter[TagCollectionTypes](db, "tag") {
  /**
   * The query carries no condition, so this removes every row in the tag collection.
   */
  def remove(): Unit = remove(TagQuery())
  def removeById(id: String): Unit = remove(TagQuery()._id.is(new ObjectId(id)))
  def removeById(id: Id): Unit = remove(TagQuery()._id.is(id))
}

object TagWriter {
  def apply(db: DB = MonitorMongoGateway.getDb): TagWriter = new TagWriter(db)
}

object TagChecker extends MongoChecker {
  def check: Map[String, String] = {
    val ret = scala.collection.mutable.Map.empty[String, String]
    for (row <- TagQuery().lazyFind) {
      val check = row.check
      // Only the failed constraint names are kept, under the row's _id. Failures named a and b
      // give "Constraint(a,b)".
      if (check.nonEmpty) ret += (row._id.toString -> check.keySet.toList.mkString("Constraint(", ",", ")"))
    }
    ret.toMap
  }
}

trait TagCollectionTypes extends CollectionTypes {
  type Row = TagRow
  type Query = TagQuery
  type Update = TagUpdate
}
