/*
 * Maps documents of the "flow" MongoDB collection to the typed FlowRow and back, reading fields by
 * key in one constructor and writing the same keys in toDBObject. FlowCollectionTypes ties
 * FlowRow, FlowQuery and FlowUpdate together so the generic MongoReader and MongoWriter work on
 * this collection. FlowChecker runs each stored row's check and gathers the failures by row id.
 */
package com.quamevex.monitormongo.flow

import com.quamevex.valey.enums.FlowState
import com.iteration3.smile.AbsentValue._
import org.bson.types.ObjectId
import com.mongodb.BasicDBObject
import scala.collection.mutable
import com.mongodb.DB
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.mongo._
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile._
import com.quamevex.monitormongo.MonitorMongoGateway

/**
 * Every field has a default, so a row can be built with only some fields set; priority defaults to
 * IntAbsentValue because an Int cannot hold null.
 */
case class FlowRow(_id: Id = null, displayId: String = null, cid: String = null, fqFlowName: String = null, netName: String = null, teamCode: String = null, source: Option[String] = None, flowState: FlowState = null, documentData: BasicDBObject = null, lastUpdatedTime: DateTime = null, createdTime: DateTime = null, createdDate: CalendarDate = null, parentTaskId: Option[Id] = None, priority: Int = IntAbsentValue, linkedFlowId: Option[Id] = None) extends RowObject with FlowRowExtn {
  /**
   * Arguments are positional, so each wrapper read must stay in the same order as the case class
   * parameters; Option fields use the Option getters.
   */
  def this(wrapper: BasicDbObjectWrapper) = this(
    wrapper.getId("_id"),
    wrapper.getString("displayId"),
    wrapper.getString("cid"),
    wrapper.getString("fqFlowName"),
    wrapper.getString("netName"),
    wrapper.getString("teamCode"),
    wrapper.getStringOption("source"),
    wrapper.getEnum("flowState", FlowState),
    wrapper.getBasicDBObject("documentData"),
    wrapper.getDateTime("lastUpdatedTime"),
    wrapper.getDateTime("createdTime"),
    wrapper.getCalendarDate("createdDate"),
    wrapper.getIdOption("parentTaskId"),
    wrapper.getInt("priority"),
    wrapper.getIdOption("linkedFlowId"))

  def this(dbObject: BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))

  /**
   * Writes exactly the keys the wrapper constructor reads, so new FlowRow(row.toDBObject) rebuilds
   * an equal row; renaming a key in one place and not the other breaks that round trip.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject()
    val wrapper = new BasicDbObjectWrapper(ret)

    wrapper.putId("_id", _id)
    wrapper.putString("displayId", displayId)
    wrapper.putString("cid", cid)
    wrapper.putString("fqFlowName", fqFlowName)
    wrapper.putString("netName", netName)
    wrapper.putString("teamCode", teamCode)
    wrapper.putStringOption("source", source)
    wrapper.putEnum("flowState", flowState)
    wrapper.putBasicDBObject("documentData", documentData)
    wrapper.putDateTime("lastUpdatedTime", lastUpdatedTime)
    wrapper.putDateTime("createdTime", createdTime)
    wrapper.putCalendarDate("createdDate", createdDate)
    wrapper.putIdOption("parentTaskId", parentTaskId)
    wrapper.putInt("priority", priority)
    wrapper.putIdOption("linkedFlowId", linkedFlowId)

    ret
  }

  /**
   * Passes a constraint map and a message map, both keyed by field name, to ConstraintsChecker;
   * FlowChecker treats the keys of the returned map as the names of failed constraints.
   */
  def check: Map[String, String] = {
    import com.iteration3.smile.common.Constraints._

    def constraints = Map[String, Constraint](
      )
    def messages = Map[String, String](
      )

    ConstraintsChecker.checkConstraints(constraints, messages);
  }

  /**
   * priority is printed without a null test because an Int cannot be null.
   */
  override def toString(): String = {
    "FlowRow(" +
      (if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
      (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
      (if (cid == null) "cid=null" else "cid=" + cid.toString) + "," +
      (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
      (if (netName == null) "netName=null" else "netName=" + netName.toString) + "," +
      (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
      (if (source == null) "source=null" else "source=" + source.toString) + "," +
      (if (flowState == null) "flowState=null" else "flowState=" + flowState.toString) + "," +
      (if (documentData == null) "documentData=null" else "documentData=" + documentData.toString) + "," +
      (if (lastUpdatedTime == null) "lastUpdatedTime=null" else "lastUpdatedTime=" + lastUpdatedTime.toString) + "," +
      (if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," +
      (if (createdDate == null) "createdDate=null" else "createdDate=" + createdDate.toString()) + "," +
      (if (parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString) + "," +
      ("priority=" + priority.toString) + "," +
      (if (linkedFlowId == null) "linkedFlowId=null" else "linkedFlowId=" + linkedFlowId.toString) + ")"
  }
}

object FlowRow {
}

class FlowReader(db: DB) extends MongoReader[FlowCollectionTypes](db, "flow") {
}

object FlowReader {
  /**
   * With no argument, uses the database returned by MonitorMongoGateway.getDb.
   */
  def apply(db: DB = MonitorMongoGateway.getDb) = new FlowReader(db)
}

class FlowWriter(db: DB) extends MongoWriter[FlowCollectionTypes](db, "flow") {
  /**
   * Passes FlowQuery() with no condition added.
   */
  def remove(): Unit = remove(FlowQuery())

  def removeById(id: String): Unit = {
    // new ObjectId(id) parses the hex string and throws IllegalArgumentException if it is not a
    // valid ObjectId, before any removal happens.
    remove(FlowQuery()._id.is(new ObjectId(id)))
  }

  def removeById(id: Id): Unit = {
    remove(FlowQuery()._id.is(id))
  }
}

object FlowWriter {
  def apply(db: DB = MonitorMongoGateway.getDb) = new FlowWriter(db)
}

object FlowChecker extends MongoChecker {
  def check: Map[String, String] = {
    val ret = mutable.Map[String, String]();

    // Rows are read lazily and checked one at a time; only rows whose check returns entries are
    // recorded, e.g. failures a and b become "Constraint(a,b)" under that row's id.
    for (row <- FlowQuery().lazyFind) {
      val check = row.check
      if (check.nonEmpty) {
        ret += (row._id.toString() -> check.keySet.toList.mkString("Constraint(", ",", ")"))
      }
    }
    ret.toMap
  }

}

/**
 * Fixes the abstract Row, Query and Update types that the generic reader and writer work with.
 */
trait FlowCollectionTypes extends CollectionTypes {
  type Row = FlowRow
  type Query = FlowQuery
  type Update = FlowUpdate
}
