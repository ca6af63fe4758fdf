/*
 * Maps one document of the Mongo "flow" collection to a typed case class and back, and gives typed
 * reader, writer and checker entry points for that collection. FlowRow is filled from a
 * BasicDBObject through BasicDbObjectWrapper field by field, and toDBObject writes the same
 * seventeen keys back the same way. FlowReader and FlowWriter bind the generic MongoReader and
 * MongoWriter to the "flow" collection through FlowCollectionTypes. FlowChecker walks every row
 * that FlowQuery().lazyFind yields and collects each row's check result.
 */
package com.quamevex.browsermongo.flow

import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.MongoWriter
import com.iteration3.smile.mongo.reader.RowObject
import com.mongodb.BasicDBObject
import org.bson.types.ObjectId
import com.iteration3.smile.mongo.BasicDbObjectWrapper
import com.quamevex.browsermongo.BrowserMongoGateway
import com.mongodb.DB
import com.iteration3.smile.mongo.MongoChecker
import com.quamevex.valey.enums.FlowState

/**
 * This object represents a single row of the "flow" collection.
 */
case class FlowRow (
  val _id: com.iteration3.smile.Id = null,
  val flowId: com.iteration3.smile.Id = null,
  val displayId: String = null,
  val cid: String = null,
  val fqFlowName: String = null,
  val netName: String = null,
  val teamCode: String = null,
  val source: Option[String] = None,
  val flowState: FlowState = null,
  val documentData: BasicDBObject = null,
  val lastUpdatedTime: com.iteration3.smile.DateTime = null,
  val createdTime: com.iteration3.smile.DateTime = null,
  val createdDate: com.iteration3.smile.CalendarDate = null,
  val endTime: Option[com.iteration3.smile.DateTime] = None,
  val endDate: Option[com.iteration3.smile.CalendarDate] = None,
  val ended: Option[Boolean] = None,
  val parentTaskId: Option[com.iteration3.smile.Id] = None
) extends  RowObject with FlowRowExtn {

  /**
   * Reads each key with the wrapper getter matching the field type; the argument order must match
   * the primary constructor's parameter order, since the arguments are positional.
   */
  def this(wrapper: BasicDbObjectWrapper) = 
    this (
      wrapper.getId("_id"),
      wrapper.getId("flowId"),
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
      wrapper.getDateTimeOption("endTime"),
      wrapper.getCalendarDateOption("endDate"),
      wrapper.getBooleanOption("ended"),
      wrapper.getIdOption("parentTaskId")
    )
    
  /**
   * Wraps the raw document so that every read goes through the wrapper constructor above.
   */
  def this(dbObject: BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))

  /**
   * Builds a new document rather than changing one the row came from, and writes the same keys the
   * wrapper constructor reads, so reading a row back from its own output gives the same keys.
   */
  def toDBObject: com.mongodb.BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)

    wrapper.putId("_id", _id)
    wrapper.putId("flowId", flowId)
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
    wrapper.putDateTimeOption("endTime", endTime)
    wrapper.putCalendarDateOption("endDate", endDate)
    wrapper.putBooleanOption("ended", ended)
    wrapper.putIdOption("parentTaskId", parentTaskId)
    ret
  }

  /**
   * Both maps passed to ConstraintsChecker are empty, so its result depends only on how
   * checkConstraints treats an empty constraint set.
   */
  def check:Map[String,String] = ConstraintsChecker.checkConstraints(constraints, messages)

  private def messages: Map[String, String] = Map[String, String]()
  private def constraints: Map[String, String] = Map[String, String]()

  /**
   * Every field except ended is guarded, so a null field prints as name=null; ended is printed
   * through its own toString and relies on its None default rather than null.
   */
  override def toString():String = {
    "FlowRow(" + 
     (if(_id == null) "_id=null" else "_id=" + _id.toString()) + "," +
     (if(flowId == null) "flowId=null" else "flowId=" + flowId.toString()) + "," +
     (if(displayId == null) "displayId=null" else "displayId=" + displayId.toString()) + "," +
     (if(cid == null) "cid=null" else "cid=" + cid.toString()) + "," +
     (if(fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString()) + "," +
     (if(netName == null) "netName=null" else "netName=" + netName.toString()) + "," +
     (if(teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString()) + "," +
     (if(source == null) "source=null" else "source=" + source.toString()) + "," +
     (if(flowState == null) "flowState=null" else "flowState=" + flowState.toString()) + "," +
     (if(documentData == null) "documentData=null" else "documentData=" + documentData.toString()) + "," +
     (if(lastUpdatedTime == null) "lastUpdatedTime=null" else "lastUpdatedTime=" + lastUpdatedTime.toString()) + "," +
     (if(createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString()) + "," +
     (if(createdDate == null) "createdDate=null" else "createdDate=" + createdDate.toString()) + "," +
     (if(endTime == null) "endTime=null" else "endTime=" + endTime.toString()) + "," +
     (if(endDate == null) "endDate=null" else "endDate=" + endDate.toString()) + "," +
      "ended=" + ended.toString() + "," +
     (if(parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString()) + 
    ")"
  }
}
/**
 * The "flow" name passed here is the collection that every FlowReader reads.
 */
class FlowReader (db: DB) extends MongoReader[FlowCollectionTypes](db, "flow") {
}

object FlowReader {
  /**
   * With no argument, the reader uses the database from BrowserMongoGateway.getDb.
   */
  def apply(db: DB = BrowserMongoGateway.getDb): FlowReader = new FlowReader(db)
}

/**
 * Uses the same "flow" collection name as FlowReader, so rows read by one are the rows the other
 * removes.
 */
class FlowWriter (db: DB) extends MongoWriter[FlowCollectionTypes](db, "flow") {

  /**
   * Removes whatever matches a FlowQuery() to which no condition is added here.
   */
  def remove(): Unit = remove(FlowQuery())
  /**
   * new ObjectId(id) throws IllegalArgumentException when id is not a valid ObjectId hex string,
   * so nothing is removed in that case.
   */
  def removeById(id: String): Unit = remove(FlowQuery()._id.is(new ObjectId(id)))
  def removeById(id: com.iteration3.smile.Id): Unit = remove(FlowQuery()._id.is(id))
}

object FlowWriter {
  def apply(db: DB = BrowserMongoGateway.getDb): FlowWriter = new FlowWriter(db)
}

object FlowChecker extends MongoChecker {
  /**
   * Returns one entry per row whose check is non-empty, keyed by the row's _id as a string.
   */
  def check: Map[String, String] = {
    import collection.mutable.{Map=>MMap}
    val ret = MMap[String, String]()
    // lazyFind streams the rows instead of collecting them first; a row with a null _id would fail
    // at _id.toString only if its check is non-empty.
    FlowQuery().lazyFind foreach { (row: FlowRow) =>
      val check = row.check
      if (check.nonEmpty)
        // Only the check's keys are kept, so a row whose check returns keys a and b maps to
        // "Constraint(a,b)", in the key set's iteration order.
        ret += row._id.toString->check.keySet.toList.mkString("Constraint(",",",")")
    }
    ret.toMap
  }
}

/**
 * Fixes the Row, Query and Update types that the generic MongoReader and MongoWriter work with for
 * the "flow" collection.
 */
trait FlowCollectionTypes extends CollectionTypes {
  type Row = FlowRow
  type Query = FlowQuery
  type Update = FlowUpdate
}
