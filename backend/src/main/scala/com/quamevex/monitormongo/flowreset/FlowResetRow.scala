/*
 * Row mapping plus reader, writer and checker for the "flow-reset" collection. FlowResetRow
 * converts to and from BasicDBObject through BasicDbObjectWrapper, using the same three field
 * names that FlowResetQuery exposes. FlowResetReader and FlowResetWriter bind the generic Mongo
 * reader and writer to the collection, defaulting to the gateway database. FlowResetChecker
 * streams every row through FlowResetRow.check and gathers the failures. FlowResetCollectionTypes
 * ties the row, query and update types together for those generic classes.
 */
package com.quamevex.monitormongo.flowreset

import com.iteration3.smile.Id
import com.iteration3.smile.common._
import com.iteration3.smile.mongo._
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.mongo.query._
import com.iteration3.smile.mongo.query.Conditions._
import com.iteration3.smile.mongo.Implicits._
import com.mongodb.BasicDBObject
import com.mongodb.DB
import org.bson.types.ObjectId
import scala.collection.JavaConversions._
import com.quamevex.monitormongo._, com.quamevex.monitormongo.Implicits._
import scala.language.implicitConversions

case class FlowResetRow(
    val _id: Id = null,
    val newFlowId: Id = null,
    val oldFlowId: Id = null) extends RowObject {
  // Constructor from wrapper
  def this(wrapper: BasicDbObjectWrapper) = {
    // Fields are read by name, so any renamed key in the stored document must be renamed here, in
    // toDBObject and in FlowResetQuery together.
    this(
      _id = wrapper.getId("_id"),
      newFlowId = wrapper.getId("newFlowId"),
      oldFlowId = wrapper.getId("oldFlowId"))
  }
  // Constructor from BasicDBObject
  def this(dbObject: BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))
  // Write to BasicDBObject
  def toDBObject = {
    // The wrapper writes into ret, and ret itself is returned, so the wrapper is only a helper for
    // typed puts.
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putId("_id", _id)
    wrapper.putId("newFlowId", newFlowId)
    wrapper.putId("oldFlowId", oldFlowId)
    ret
  }

  /**
    * Check row constraints.
    *
    * @return Descriptions of failed constraints. If succeeded, empty Map is returned.
    */
  def check = {
    // Constraint checking messages.
    def messages = Map[String, String]()
    // Constraints to check.
    def constraints = Map[String, CheckedConstraint]()
    // Both maps are empty, so no constraint is defined for this row type.
    ConstraintsChecker.checkConstraints(constraints, messages)
  }

  /**
   * Null fields print as "field=null" rather than throwing, for example
   * FlowResetRow(_id=null,newFlowId=...,oldFlowId=...).
   */
  override def toString(): String = {
    "FlowResetRow(" +
    (if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
    (if (newFlowId == null) "newFlowId=null" else "newFlowId=" + newFlowId.toString) + "," +
    (if (oldFlowId == null) "oldFlowId=null" else "oldFlowId=" + oldFlowId.toString) +
	")"
  }
}
object FlowResetRow {
}
class FlowResetReader(db: DB) extends MongoReader[FlowResetCollectionTypes](db, "flow-reset")
object FlowResetReader {
  def apply(db: DB = MonitorMongoGateway.getDb) = new FlowResetReader(db)
}

class FlowResetWriter(db: DB) extends MongoWriter[FlowResetCollectionTypes](db, "flow-reset") {

  /**
   * Remove all rows
   */
  def remove(): Unit = remove(FlowResetQuery())

  /**
   * Remove row by _id
   */
  def removeById(id: String) = remove(FlowResetQuery()._id is new ObjectId(id))
  /**
   * Remove row by _id
   */
  def removeById(id: Id) = remove(FlowResetQuery()._id is id)

}
object FlowResetWriter {
  def apply(db: DB = MonitorMongoGateway.getDb) = new FlowResetWriter(db)
}
object FlowResetChecker extends MongoChecker {

  /**
    * Check collection constraints.
   *
   * @return Descriptions of failed constraints. If succeeded, empty Map is returned.
   */
  def check = {
    val ret = scala.collection.mutable.Map[String, String]()
    // Rows are streamed with lazyFind rather than loaded into a list, and each failing row is
    // keyed by its _id string.
    FlowResetQuery().lazyFind.foreach(row => {
      val check = row.check
      // Only the names of the failed constraints are kept: failures named a and b give
      // "Constraint(a,b)".
      if (check.nonEmpty) ret += (row._id.toString -> check.keySet.toList.mkString("Constraint(", ",", ")"))
    })
    ret.toMap
  }

}

/**
 * Binds the generic reader, writer and checker classes to this collection's row, query and update
 * classes.
 */
trait FlowResetCollectionTypes extends CollectionTypes {
  type Row = FlowResetRow
  type Query = FlowResetQuery
  type Update = FlowResetUpdate
}
