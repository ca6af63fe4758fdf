/*
 * Maps task documents between MongoDB and a typed TaskRow and provides reader, writer and
 * constraint-checking entry points for them. A TaskRow is built from a BasicDBObject through
 * BasicDbObjectWrapper and turned back into one by toDBObject, using the same field keys both
 * ways. TaskReader and TaskWriter bind the generic MongoReader and MongoWriter to the "task" name
 * and to the row, query and update types in TaskCollectionTypes. TaskChecker walks every row a
 * TaskQuery yields and gathers constraint failures by row id.
 */
package com.quamevex.monitormongo.task

import scala.collection.mutable.{Map => MMap}

import com.mongodb.BasicDBObject
import com.mongodb.DB

import org.bson.types.ObjectId

import com.iteration3.smile.Id
import com.iteration3.smile.AbsentValue
import com.iteration3.smile.DateTime
import com.iteration3.smile.CalendarDate
import com.iteration3.smile.mongo.BasicDbObjectWrapper
import com.iteration3.smile.mongo.reader.RowObject
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.MongoWriter
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.mongo.MongoChecker

import com.quamevex.valey.enums.TaskType
import com.quamevex.valey.enums.TaskState

import com.quamevex.monitormongo.MonitorMongoGateway

/**
 * Reference fields default to null and optional ones to None, so a row built with only some
 * arguments holds nulls rather than empty values; priority is an Int, which cannot be null, so its
 * unset marker is AbsentValue.IntAbsentValue.
 */
case class TaskRow (

  _id: Id = null,

  taskName: String = null,

  taskType: TaskType = null,

  cid: String = null,

  displayId: String = null,

  flowId: Id = null,

  fqFlowName: String = null,

  teamCode: String = null,

  taskInput: BasicDBObject = null,

  taskOutput: Option[BasicDBObject] = None,

  taskState: TaskState = null,

  allocatedTo: Option[String] = None,

  flowCreatedDate: CalendarDate = null,

  createdDate: CalendarDate = null,

  readyTime: DateTime = null,

  allocatedTime: Option[DateTime] = None,

  startedTime: Option[DateTime] = None,

  endTime: Option[DateTime] = None,

  endDate: Option[CalendarDate] = None,

  lastUserActivityTime: Option[DateTime] = None,

  lastUpdatedTime: DateTime = null,

  priority: Int = AbsentValue.IntAbsentValue,

  parentTaskId: Option[Id] = None

) extends RowObject with TaskRowExtn {

  /** Creates a row using a BasicDbObjectWrapper */
  def this(wrapper: BasicDbObjectWrapper) = {
    // Arguments are positional, so they must follow the field order above; each key string must
    // also match the key used in toDBObject, or a written row will not read back the same.
    this(
      wrapper.getId("_id"),

      wrapper.getString("taskName"),

      wrapper.getEnum("taskType", TaskType),

      wrapper.getString("cid"),

      wrapper.getString("displayId"),

      wrapper.getId("flowId"),

      wrapper.getString("fqFlowName"),

      wrapper.getString("teamCode"),

      wrapper.getBasicDBObject("taskInput"),

      wrapper.getBasicDBObjectOption("taskOutput"),

      wrapper.getEnum("taskState", TaskState),

      wrapper.getStringOption("allocatedTo"),

      wrapper.getCalendarDate("flowCreatedDate"),

      wrapper.getCalendarDate("createdDate"),

      wrapper.getDateTime("readyTime"),

      wrapper.getDateTimeOption("allocatedTime"),

      wrapper.getDateTimeOption("startedTime"),

      wrapper.getDateTimeOption("endTime"),

      wrapper.getCalendarDateOption("endDate"),

      wrapper.getDateTimeOption("lastUserActivityTime"),

      wrapper.getDateTime("lastUpdatedTime"),

      wrapper.getInt("priority"),

      wrapper.getIdOption("parentTaskId")
    )
  }

  /** Creates a row using a BasicDBObject */
  def this(dbObject: BasicDBObject) = {
    // Wraps the raw document so that the typed getters of the wrapper constructor can be used.
    this(new BasicDbObjectWrapper(dbObject))
  }

  /** Converts this case class to a BasicDBObject */
  def toDBObject : BasicDBObject = {
    // The wrapper writes into ret, and ret is what is returned, so the wrapper itself is dropped
    // at the end.
    val ret = new BasicDBObject()
    val wrapper = new BasicDbObjectWrapper(ret)

    wrapper.putId("_id", this._id)

    wrapper.putString("taskName", this.taskName)

    wrapper.putEnum("taskType", this.taskType)

    wrapper.putString("cid", this.cid)

    wrapper.putString("displayId", this.displayId)

    wrapper.putId("flowId", this.flowId)

    wrapper.putString("fqFlowName", this.fqFlowName)

    wrapper.putString("teamCode", this.teamCode)

    wrapper.putBasicDBObject("taskInput", this.taskInput)

    // Option fields go through the *Option putters, so None and Some are handled by the wrapper
    // rather than here.
    wrapper.putBasicDBObjectOption("taskOutput", this.taskOutput)

    wrapper.putEnum("taskState", this.taskState)

    wrapper.putStringOption("allocatedTo", this.allocatedTo)

    wrapper.putCalendarDate("flowCreatedDate", this.flowCreatedDate)

    wrapper.putCalendarDate("createdDate", this.createdDate)

    wrapper.putDateTime("readyTime", this.readyTime)

    wrapper.putDateTimeOption("allocatedTime", this.allocatedTime)

    wrapper.putDateTimeOption("startedTime", this.startedTime)

    wrapper.putDateTimeOption("endTime", this.endTime)

    wrapper.putCalendarDateOption("endDate", this.endDate)

    wrapper.putDateTimeOption("lastUserActivityTime", this.lastUserActivityTime)

    wrapper.putDateTime("lastUpdatedTime", this.lastUpdatedTime)

    // Written with no absent check, so an unset priority is stored as IntAbsentValue.
    wrapper.putInt("priority", this.priority)

    wrapper.putIdOption("parentTaskId", this.parentTaskId)

    ret
  }

  /** Checks the constraints on the row object fields */
  def check: Map[String, String] =
  {
    // Both maps start empty, so the result comes only from what ConstraintsChecker returns for
    // them; TaskChecker reads only that result's keys.
    val messages = Map.empty[String, String]

    val constraints = Map.empty[String, String]

    ConstraintsChecker.checkConstraints(constraints, messages)
  }

  /** Lists every field as name=value, null fields as name=null */
  override def toString(): String = {
    "TaskRow(" +
    (if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
    (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
    (if (taskType == null) "taskType=null" else "taskType=" + taskType.toString) + "," +
    (if (cid == null) "cid=null" else "cid=" + cid.toString) + "," +
    (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
    (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
    (if (taskInput == null) "taskInput=null" else "taskInput=" + taskInput.toString) + "," +
    (if (taskOutput == null) "taskOutput=null" else "taskOutput=" + taskOutput.toString) + "," +
    (if (taskState == null) "taskState=null" else "taskState=" + taskState.toString) + "," +
    (if (allocatedTo == null) "allocatedTo=null" else "allocatedTo=" + allocatedTo.toString) + "," +
    (if (flowCreatedDate == null) "flowCreatedDate=null" else "flowCreatedDate=" + flowCreatedDate.toString) + "," +
    (if (createdDate == null) "createdDate=null" else "createdDate=" + createdDate.toString) + "," +
    (if (readyTime == null) "readyTime=null" else "readyTime=" + readyTime.toString) + "," +
    (if (allocatedTime == null) "allocatedTime=null" else "allocatedTime=" + allocatedTime.toString) + "," +
    (if (startedTime == null) "startedTime=null" else "startedTime=" + startedTime.toString) + "," +
    (if (endTime == null) "endTime=null" else "endTime=" + endTime.toString) + "," +
    (if (endDate == null) "endDate=null" else "endDate=" + endDate.toString) + "," +
    (if (lastUserActivityTime == null) "lastUserActivityTime=null" else "lastUserActivityTime=" + lastUserActivityTime.toString) + "," +
    (if (lastUpdatedTime == null) "lastUpdatedTime=null" else "lastUpdatedTime=" + lastUpdatedTime.toString) + "," +
    ("priority=" + priority.toString) + "," +
    (if (parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString) + ")"
  }
}

/**
 * Explicit companion for the case class, marked Serializable.
 */
object TaskRow extends Serializable

/**
 * Only the DB handle varies between readers; the "task" name and the row types are fixed here.
 */
class TaskReader(db: DB) extends MongoReader[TaskCollectionTypes](db, "task")

object TaskReader {
  /**
   * The default argument is evaluated on each call made without a db, so every such call asks
   * MonitorMongoGateway for the handle again.
   */
  def apply(db: DB = MonitorMongoGateway.getDb) = {
    new TaskReader(db)
  }
}

class TaskWriter(db: DB) extends MongoWriter[TaskCollectionTypes](db, "task") {
  /**
   * Passes a TaskQuery to which no criteria have been added.
   */
  def remove(): Unit = {
    remove(TaskQuery())
  }

  /**
   * new ObjectId throws IllegalArgumentException when the string is not a valid ObjectId hex form,
   * so a bad id fails before any removal is attempted.
   */
  def removeById(id: String) = {
    remove(TaskQuery()._id.is(new ObjectId(id)))
  }

  /**
   * Overload for callers that already hold an Id; it skips the string conversion.
   */
  def removeById(id: Id) = {
    remove(TaskQuery()._id.is(id))
  }
}

object TaskWriter {
  def apply(db: DB = MonitorMongoGateway.getDb) = {
    new TaskWriter(db)
  }
}

/**
 * Only rows whose check map is non-empty end up in the result, so an empty result means no row
 * reported a constraint.
 */
object TaskChecker extends MongoChecker {
  def check = {
    val ret = MMap.empty[String, String]
    // Rows are visited one at a time inside foreach, and results are added to the mutable map ret.
    TaskQuery().lazyFind.foreach(row => {
      val check = row.check
      if (check.nonEmpty) {
        // Keyed by the string form of _id; if two rows gave the same string, the later row's entry
        // would replace the earlier one.
        val key = row._id.toString
        // Only constraint names are kept, not messages; for check keys "a" and "b" the value is
        // "Constraint(a,b)", in the key set's iteration order.
        val value = check.keySet.toList.mkString("Constraint(", ",", ")")
        ret += (key -> value)
      }
    })
    // Copies the mutable map into an immutable Map, so callers cannot change what was gathered.
    ret.toMap
  }
}

/**
 * Fixes the Row, Query and Update members that the generic reader and writer are typed by.
 */
trait TaskCollectionTypes extends CollectionTypes {
  type Row = TaskRow
  type Query = TaskQuery
  type Update = TaskUpdate
}
