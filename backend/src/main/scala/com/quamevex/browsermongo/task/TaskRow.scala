/*
 * Maps task documents in the Mongo "task" collection to and from the immutable TaskRow value, and
 * supplies the reader, writer and checker bound to that collection. A row is built from a
 * BasicDBObject through BasicDbObjectWrapper getters and written back with the matching put calls
 * under the same key names. TaskCollectionTypes ties TaskRow, TaskQuery and TaskUpdate together as
 * the type parameters of MongoReader and MongoWriter. TaskChecker walks every stored row and
 * gathers the ones whose check result is non-empty.
 */
package com.quamevex.browsermongo.task

import com.iteration3.smile.{ CalendarDate, DateTime, Id }
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.mongo._
import com.iteration3.smile.mongo.reader._
import com.quamevex.browsermongo.BrowserMongoGateway
import com.quamevex.valey.enums._
import com.mongodb.BasicDBObject
import com.mongodb.DB
import org.bson.types.ObjectId
import java.lang.String

/**
 * Plain fields default to null and optional ones to None, so TaskRow() builds a row with every
 * field unset.
 */
case class TaskRow(
  val _id: Id = null,
  val flowId: Id = null,
  val fqFlowName: String = null,
  val teamCode: String = null,
  val flowState: FlowState = null,
  val cid: String = null,
  val displayId: String = null,
  val taskId: Id = null,
  val taskName: String = null,
  val taskType: TaskType = null,
  val taskInput: BasicDBObject = null,
  val taskOutput: Option[BasicDBObject] = None,
  val taskState: TaskState = null,
  val allocatedTo: Option[String] = None,
  val createdDate: CalendarDate = null,
  val readyTime: DateTime = null,
  val allocatedTime: Option[DateTime] = None,
  val startedTime: Option[DateTime] = None,
  val endTime: Option[DateTime] = None,
  val endDate: Option[CalendarDate] = None) extends RowObject with TaskRowExtn {
  
  /**
   * Reads each field by its document key, in the same order as the primary constructor's
   * parameters, because the arguments are positional.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    this(
      wrapper.getId("_id"),
      wrapper.getId("flowId"),
      wrapper.getString("fqFlowName"),
      wrapper.getString("teamCode"),
      wrapper.getEnum("flowState", FlowState),
      wrapper.getString("cid"),
      wrapper.getString("displayId"),
      wrapper.getId("taskId"),
      wrapper.getString("taskName"),
      wrapper.getEnum("taskType", TaskType),
      wrapper.getBasicDBObject("taskInput"),
      wrapper.getBasicDBObjectOption("taskOutput"),
      wrapper.getEnum("taskState", TaskState),
      wrapper.getStringOption("allocatedTo"),
      wrapper.getCalendarDate("createdDate"),
      wrapper.getDateTime("readyTime"),
      wrapper.getDateTimeOption("allocatedTime"),
      wrapper.getDateTimeOption("startedTime"),
      wrapper.getDateTimeOption("endTime"),
      wrapper.getCalendarDateOption("endDate"))
  }

  /**
   * Wraps the raw document so that reading goes through the wrapper-based constructor.
   */
  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Fills a new document through the wrapper using the same keys the reading constructor uses, so
   * the two stay in step when a field is added or renamed.
   */
  def toDBObject = {
    val ret = new BasicDBObject()
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putId("_id", _id)
    wrapper.putId("flowId", flowId)
    wrapper.putString("fqFlowName", fqFlowName)
    wrapper.putString("teamCode", teamCode)
    wrapper.putEnum("flowState", flowState)
    wrapper.putString("cid", cid)
    wrapper.putString("displayId", displayId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("taskName", taskName)
    wrapper.putEnum("taskType", taskType)
    wrapper.putBasicDBObject("taskInput", taskInput)
    wrapper.putBasicDBObjectOption("taskOutput", taskOutput)
    wrapper.putEnum("taskState", taskState)
    wrapper.putStringOption("allocatedTo", allocatedTo)
    wrapper.putCalendarDate("createdDate", createdDate)
    wrapper.putDateTime("readyTime", readyTime)
    wrapper.putDateTimeOption("allocatedTime", allocatedTime)
    wrapper.putDateTimeOption("startedTime", startedTime)
    wrapper.putDateTimeOption("endTime", endTime)
    wrapper.putCalendarDateOption("endDate", endDate)
    ret
  }

  /**
   * Passes the constraint flags and their messages to ConstraintsChecker; both maps are empty
   * here, so any entries added to one need matching keys in the other.
   */
  def check: Map[String, String] = {

    def messages = Map[String, String](
       )

    def constraints = Map[String, Boolean](
      )

    ConstraintsChecker.checkConstraints(constraints, messages)
  }

  /**
   * The null checks guard fields left at their null defaults; Option fields left as None print
   * their Option form, so TaskRow() yields "TaskRow(_id=null,...,taskOutput=None,...)".
   */
  override def toString =
    "TaskRow(" +
      (if (_id != null) "_id=" + _id.toString else "_id=null") + "," +
      (if (flowId != null) "flowId=" + flowId.toString else "flowId=null") + "," +
      (if (fqFlowName != null) "fqFlowName=" + fqFlowName.toString else "fqFlowName=null") + "," +
      (if (teamCode != null) "teamCode=" + teamCode.toString else "teamCode=null") + "," +
      (if (flowState != null) "flowState=" + flowState.toString else "flowState=null") + "," +
      (if (cid != null) "cid=" + cid.toString else "cid=null") + "," +
      (if (displayId != null) "displayId=" + displayId.toString else "displayId=null") + "," +
      (if (taskId != null) "taskId=" + taskId.toString else "taskId=null") + "," +
      (if (taskName != null) "taskName=" + taskName.toString else "taskName=null") + "," +
      (if (taskType != null) "taskType=" + taskType.toString else "taskType=null") + "," +
      (if (taskInput != null) "taskInput=" + taskInput.toString else "taskInput=null") + "," +
      (if (taskOutput != null) "taskOutput=" + taskOutput.toString else "taskOutput=null") + "," +
      (if (taskState != null) "taskState=" + taskState.toString else "taskState=null") + "," +
      (if (allocatedTo != null) "allocatedTo=" + allocatedTo.toString else "allocatedTo=null") + "," +
      (if (createdDate != null) "createdDate=" + createdDate.toString else "createdDate=null") + "," +
      (if (readyTime != null) "readyTime=" + readyTime.toString else "readyTime=null") + "," +
      (if (allocatedTime != null) "allocatedTime=" + allocatedTime.toString else "allocatedTime=null") + "," +
      (if (startedTime != null) "startedTime=" + startedTime.toString else "startedTime=null") + "," +
      (if (endTime != null) "endTime=" + endTime.toString else "endTime=null") + "," +
      (if (endDate != null) "endDate=" + endDate.toString else "endDate=null") +
      ")"
}

object TaskRow {}

class TaskReader(db: DB) extends MongoReader[TaskCollectionTypes](db, "task") {}

object TaskReader {
  /**
   * The default argument is evaluated on each call, so TaskReader() takes the gateway's database
   * at that moment.
   */
  def apply(db: DB = BrowserMongoGateway.getDb) = new TaskReader(db)
}

class TaskWriter(db: DB) extends MongoWriter[TaskCollectionTypes](db, "task") {
  /**
   * Passes a TaskQuery with no conditions added to the inherited remove.
   */
  def remove() {
    remove(TaskQuery())
  }

  /**
   * new ObjectId throws IllegalArgumentException when the string is not a valid ObjectId hex form,
   * before any removal is attempted.
   */
  def removeById(id: String) {
    remove(TaskQuery()._id.is(new ObjectId(id)))
  }

  def removeById(id: Id) {
    remove(TaskQuery()._id.is(id))
  }
}

object TaskWriter {
  /**
   * As with TaskReader, TaskWriter() looks up the gateway's database at call time.
   */
  def apply(db: DB = BrowserMongoGateway.getDb) = new TaskWriter(db)
}

object TaskChecker extends MongoChecker {
  def check: Map[String, String] = {
    val ret = collection.mutable.Map.empty[String, String]

    // lazyFind feeds rows to foreach one at a time, and only rows whose check is non-empty are
    // recorded.
    TaskQuery().lazyFind.foreach { row =>
      val check = row.check
      if (!check.isEmpty) {
        // Keyed by the row's _id text, with the failed constraint names joined, so keys a and b
        // give "Constraint(a,b)"; a repeated key replaces the earlier entry.
        ret += (row._id.toString -> check.keySet.toList.mkString("Constraint(", ",", ")"))
      }
    }

    ret.toMap
  }
}

/**
 * Binds the collection's row, query and update types for the generic reader and writer.
 */
trait TaskCollectionTypes extends CollectionTypes {
  type Row = TaskRow
  type Query = TaskQuery
  type Update = TaskUpdate
}
