/*
 * Converts rows of the "task-summary" Mongo collection to and from BasicDBObject documents, and
 * offers reader, writer and checker entry points for that collection. TaskSummaryRow is read from
 * a document through BasicDbObjectWrapper and written back by toDBObject, with the same field keys
 * in both directions. TaskSummaryCollectionTypes binds the row, query and update types that
 * MongoReader and MongoWriter are parameterized on. TaskSummaryChecker runs row.check over the
 * rows of an unfiltered query and gathers the ones that report problems.
 */
package com.quamevex.monitormongo.tasksummary

import com.mongodb.DB
import com.mongodb.BasicDBObject
import com.iteration3.smile.Id
import com.iteration3.smile._
import com.iteration3.smile.mongo._
import com.iteration3.smile.mongo.query._
import com.iteration3.smile.common._
import com.iteration3.smile.mongo.reader._
import com.quamevex.monitormongo._

/**
 * Reference fields default to null and Int fields to AbsentValue.IntAbsentValue, so a row built
 * with named arguments marks unset counts as absent rather than zero.
 */
case class TaskSummaryRow
(
    _id: Id = null,
    teamCode: String = null,
    fqFlowName: String = null,
    taskName: String = null,
    priority: Int = AbsentValue.IntAbsentValue,
    readyCount: Int = AbsentValue.IntAbsentValue,
    allocatedCount: Int = AbsentValue.IntAbsentValue,
    startedCount: Int = AbsentValue.IntAbsentValue,
    exitQCount: Int = AbsentValue.IntAbsentValue,
    exceptionCount: Int = AbsentValue.IntAbsentValue,
    completedTodayCount: Int = AbsentValue.IntAbsentValue
  ) extends RowObject 
{
    /**
     * Each key read here must match the key toDBObject writes, so a new field has to be added in
     * both places.
     */
    def this(wrapper: BasicDbObjectWrapper) = this(
        _id = wrapper.getId("_id"),
        teamCode = wrapper.getString("teamCode"),
        fqFlowName = wrapper.getString("fqFlowName"),
        taskName = wrapper.getString("taskName"),
        priority = wrapper.getInt("priority"),
        readyCount = wrapper.getInt("readyCount"),
        allocatedCount = wrapper.getInt("allocatedCount"),
        startedCount = wrapper.getInt("startedCount"),
        exitQCount = wrapper.getInt("exitQCount"),
        exceptionCount = wrapper.getInt("exceptionCount"),
        completedTodayCount = wrapper.getInt("completedTodayCount")
    )

    /**
     * Wraps the raw document and delegates to the wrapper constructor.
     */
    def this(dbObject: BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))
    
    def toDBObject: BasicDBObject = {
        val ret = new BasicDBObject()
            
        // Fields are put through a wrapper built on ret, and ret itself is what gets returned.
        val wrapper = new BasicDbObjectWrapper(ret)
        wrapper.putId("_id", this._id)
        wrapper.putString("teamCode", this.teamCode)
        wrapper.putString("fqFlowName", this.fqFlowName)
        wrapper.putString("taskName", this.taskName)
        wrapper.putInt("priority", this.priority)
        wrapper.putInt("readyCount", this.readyCount)
        wrapper.putInt("allocatedCount", this.allocatedCount)
        wrapper.putInt("startedCount", this.startedCount)
        wrapper.putInt("exitQCount", this.exitQCount)
        wrapper.putInt("exceptionCount", this.exceptionCount)
        wrapper.putInt("completedTodayCount", this.completedTodayCount)

        ret
    }
    
    /**
     * Both maps are empty, so this row declares no constraints, and the result is whatever
     * checkConstraints gives for empty input.
     */
    def check: Map[String, String] = {
        def messages = Map[String, String](
        )

        def constraints = Map[String, String] (
        )

        ConstraintsChecker.checkConstraints(constraints, messages)
    } 

    /**
     * Only the four reference fields are null-guarded; an absent Int prints as the raw
     * IntAbsentValue number.
     */
    override def toString(): String = {
        "TaskSummaryRow(" +
            (if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
            (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
            (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
            (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
            "priority=" + priority + "," +
            "readyCount=" + readyCount + "," +
            "allocatedCount=" + allocatedCount + "," +
            "startedCount=" + startedCount + "," +
            "exitQCount=" + exitQCount + "," +
            "exceptionCount=" + exceptionCount + "," +
            "completedTodayCount=" + completedTodayCount +
        ")"
    }
}

class TaskSummaryReader(db: DB) extends MongoReader[TaskSummaryCollectionTypes](db, "task-summary")

object TaskSummaryReader {
    def apply(db: DB = MonitorMongoGateway.getDb) = {
        new TaskSummaryReader(db)
    }
}

class TaskSummaryWriter(db: DB) extends MongoWriter[TaskSummaryCollectionTypes](db, "task-summary") {
    /**
     * An unfiltered query, so this removes whatever matches every document.
     */
    def remove(): Unit = {remove(TaskSummaryQuery())}
    /**
     * The string must be a valid ObjectId hex string, or the ObjectId constructor throws before
     * remove runs.
     */
    def removeById(id: String): Unit = {remove(TaskSummaryQuery()._id.is(new org.bson.types.ObjectId(id)))}
    def removeById(id: Id): Unit = {remove(TaskSummaryQuery()._id.is(id))}
}

object TaskSummaryWriter {
    def apply(db: DB = MonitorMongoGateway.getDb) = {
        new TaskSummaryWriter(db)
    }
}

object TaskSummaryChecker extends MongoChecker  {

    def check: Map[String, String] = {
        val ret = scala.collection.mutable.Map.empty[String, String]

        
        TaskSummaryQuery().lazyFind.foreach(row => {
            val check = row.check
            if (check.nonEmpty) {
                // Keys are joined in a single message, for example violations "a" and "b" give
                // "Constraint(a,b)" under that row's id.
                ret += (row._id.toString -> check.keySet.toList.mkString("Constraint(", ",", ")"))
            }   
        }) 

        ret.toMap
    }
}

/**
 * Lets the generic reader and writer name this file's row, query and update types.
 */
trait TaskSummaryCollectionTypes extends CollectionTypes {
    type Row = TaskSummaryRow
    type Query = TaskSummaryQuery
    type Update = TaskSummaryUpdate
}
