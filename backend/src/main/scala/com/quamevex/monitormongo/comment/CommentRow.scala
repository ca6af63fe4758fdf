/*
 * Converts documents of the "comment" collection to and from CommentRow, reading and writing the
 * same eight keys through BasicDbObjectWrapper. CommentReader and CommentWriter bind that
 * collection name with CommentCollectionTypes, and their companion apply methods default to
 * MonitorMongoGateway.getDb. CommentChecker walks the rows through CommentQuery().lazyFind and
 * collects the constraint keys that each row's check reports, keyed by the row's _id.
 */
package com.quamevex.monitormongo.comment

import com.iteration3.smile.Id
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.mongo.BasicDbObjectWrapper
import com.iteration3.smile.mongo.MongoChecker
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.MongoWriter
import com.iteration3.smile.mongo.reader.RowObject
import com.iteration3.smile.primitive.DateTime
import com.quamevex.monitormongo.MonitorMongoGateway
import com.quamevex.prism.enums._
import scala.collection.mutable
import com.mongodb.BasicDBObject
import com.mongodb.DB

case class CommentRow(
  val _id: Id = null,
  val flowId: Id = null,
  val taskId: Option[Id] = None,
  val commentedBy: String = null,
  val createdTime: DateTime = null,
  val commentType: CommentType = null,
  val commentLevel: CommentLevel = null,
  val comment: String = null) extends RowObject {
  /**
   * Each key matches the one toDBObject writes, so a saved row reads back with the same fields;
   * taskId goes through the Option getter.
   */
  def this(wrapper: BasicDbObjectWrapper) = {
    this(
      _id = wrapper.getId("_id"),
      flowId = wrapper.getId("flowId"),
      taskId = wrapper.getIdOption("taskId"),
      commentedBy = wrapper.getString("commentedBy"),
      createdTime = wrapper.getDateTime("createdTime"),
      commentType = wrapper.getEnum("commentType", CommentType),
      commentLevel = wrapper.getEnum("commentLevel", CommentLevel),
      comment = wrapper.getString("comment"))
  }

  def this(dbObject: BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))

  def toDBObject = {
    val ret = new BasicDBObject()
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putId("_id", _id)
    wrapper.putId("flowId", flowId)
    wrapper.putIdOption("taskId", taskId)
    wrapper.putString("commentedBy", commentedBy)
    wrapper.putDateTime("createdTime", createdTime)
    wrapper.putEnum("commentType", commentType)
    wrapper.putEnum("commentLevel", commentLevel)
    wrapper.putString("comment", comment)
    ret
  }

  /**
   * Both maps below are empty, so ConstraintsChecker gets no constraints to apply; CommentChecker
   * treats any non-empty result as a violation.
   */
  def check = ConstraintsChecker.checkConstraints(constraints, messages)

  private def messages = {
    Map[String, String]()
  }

  private def constraints = {
    Map[String, String]()
  }

  /**
   * taskId is an Option, so it prints as Some(...) or None, and its null test only matters if a
   * caller passes null explicitly.
   */
  override def toString = {
    "CommentRow(" +
      (if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (commentedBy == null) "commentedBy=null" else "commentedBy=" + commentedBy) + "," +
      (if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," +
      (if (commentType == null) "commentType=null" else "commentType=" + commentType.toString) + "," +
      (if (commentLevel == null) "commentLevel=null" else "commentLevel=" + commentLevel.toString) + "," +
      (if (comment == null) "comment=null" else "comment=" + comment) +
      ")"
  }
}

class CommentReader(db: DB) extends MongoReader[CommentCollectionTypes](db, "comment")

object CommentReader {
  def apply(db: DB = MonitorMongoGateway.getDb) = new CommentReader(db)
}

class CommentWriter(db: DB) extends MongoWriter[CommentCollectionTypes](db, "comment") {

  /**
   * Passes a CommentQuery with no conditions added.
   */
  def remove() {
    remove(CommentQuery())
  }
  /**
   * new ObjectId throws IllegalArgumentException on a string that is not a valid ObjectId hex
   * form, before anything is removed.
   */
  def removeById(id: String) {
    import org.bson.types.ObjectId
    remove(CommentQuery()._id is new ObjectId(id))
  }
  def removeById(id: Id) { remove(CommentQuery()._id is id) }

}

object CommentWriter {
  def apply(db: DB = MonitorMongoGateway.getDb) = new CommentWriter(db)
}

object CommentChecker extends MongoChecker {
  def check = {
    val ret = mutable.Map[String, String]()
    CommentQuery().lazyFind.foreach { row =>
      {
        val check = row.check
        if (!check.isEmpty) {
          // For example, a row whose check returns keys a and b is stored as its _id mapped to
          // "Constraint(a,b)".
          ret += (row._id.toString -> check.keySet.toList.mkString("Constraint(", ",", ")"))
        }
      }
    }
    // toMap gives callers an immutable copy of the collected results.
    ret.toMap
  }
}
