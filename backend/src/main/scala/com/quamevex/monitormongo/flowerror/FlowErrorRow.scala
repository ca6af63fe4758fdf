/*
 * Maps flow error records to and from Mongo documents in the "flow-error" collection, and plugs
 * that row type into generic reader, writer and checker classes. FlowErrorRow converts field by
 * field through BasicDbObjectWrapper, using the same keys in both directions. The reader and
 * writer factories default to the database from MonitorMongoGateway. FlowErrorChecker scans stored
 * rows and reports those whose check returns messages. FlowErrorCollectionTypes supplies the row,
 * query and update types that the generic reader and writer are parameterized by.
 */
package com.quamevex.monitormongo.flowerror

import com.quamevex.valey.enums.FlowState
import com.iteration3.smile.mongo.reader.{RowObject, MongoReader, MongoWriter, CollectionTypes}
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.mongo.MongoChecker
import com.mongodb.BasicDBObject
import com.mongodb.DB
import org.bson.types.ObjectId
import com.iteration3.smile._
import com.iteration3.smile.mongo.BasicDbObjectWrapper
import com.quamevex.monitormongo.MonitorMongoGateway

case class FlowErrorRow (
    _id: Id = null,
    flowId: Id = null,
    state: FlowState = null,
    summary: Option[String] = None,
    details: Option[String] = None,
    documentData: Option[BasicDBObject] = None,
    constraintList: List[String] = Nil,
    errorTime: DateTime = null,
    errorDate: CalendarDate = null,
    isHistory: Option[Boolean] = None
) extends RowObject {

    /**
     * Reads each field under the same key that toDBObject writes, so a row survives a round trip;
     * optional fields come back as Option values.
     */
    def this(wrapper: BasicDbObjectWrapper) = this (
        wrapper.getId("_id"),
        wrapper.getId("flowId"),
        wrapper.getEnum("state", FlowState),
        wrapper.getStringOption("summary"),
        wrapper.getStringOption("details"),
        wrapper.getBasicDBObjectOption("documentData"),
        wrapper.getStringList("constraintList"),
        wrapper.getDateTime("errorTime"),
        wrapper.getCalendarDate("errorDate"),
        wrapper.getBooleanOption("isHistory")
    )

    def this(dbObject: BasicDBObject) = this (new BasicDbObjectWrapper(dbObject))

    /**
     * Starts from an empty document and fills it through the wrapper; the keys must stay identical
     * to those the wrapper constructor reads, or reading the document back would lose fields.
     */
    def toDBObject: BasicDBObject = {
        val ret = new BasicDBObject
        val wrapper = new BasicDbObjectWrapper(ret)
        wrapper.putId("_id", _id)
        wrapper.putId("flowId", flowId)
        wrapper.putEnum("state", state)
        wrapper.putStringOption("summary", summary)
        wrapper.putStringOption("details", details)
        wrapper.putBasicDBObjectOption("documentData", documentData)
        wrapper.putStringList("constraintList", constraintList)
        wrapper.putDateTime("errorTime", errorTime)
        wrapper.putCalendarDate("errorDate", errorDate)
        wrapper.putBooleanOption("isHistory", isHistory)
        ret
    }

    def check: Map[String, String] = {
        def messages = Map(
        )

        def constraints = Map(
        )

        ConstraintsChecker.checkConstraints(constraints, messages)
    }

    /**
     * Each field is null-checked so that a row built from the defaults, where most fields are
     * null, can still be printed; isHistory defaults to None and is printed directly.
     */
    override def toString (): String = "FlowErrorRow(" +
        {if (_id == null) "_id=null" else "_id=" + _id.toString} + "," + 
        {if (flowId == null) "flowId=null" else "flowId=" + flowId.toString} + "," + 
        {if (state == null) "state=null" else "state=" + state.toString} + "," + 
        {if (summary == null) "summary=null" else "summary=" + summary.toString} + "," + 
        {if (details == null) "details=null" else "details=" + details.toString} + "," + 
        {if (documentData == null) "documentData=null" else "documentData=" + documentData.toString} + "," + 
        {if (constraintList == null) "constraintList=null" else "constraintList=" + constraintList.toString} + "," + 
        {if (errorTime == null) "errorTime=null" else "errorTime=" + errorTime.toString} + "," + 
        {if (errorDate == null) "errorDate=null" else "errorDate=" + errorDate.toString} + "," + 
            "isHistory=" + isHistory.toString + ")"

}

object FlowErrorRow {

}

class FlowErrorReader(db: DB) extends MongoReader[FlowErrorCollectionTypes](db, "flow-error") {

}

object FlowErrorReader {
    def apply(db: DB = MonitorMongoGateway.getDb): FlowErrorReader = new FlowErrorReader(db)
}

class FlowErrorWriter(db: DB) extends MongoWriter[FlowErrorCollectionTypes](db, "flow-error") {
    /**
     * Passes a query with no conditions added.
     */
    def remove(): Unit = remove(FlowErrorQuery())
    /**
     * The string is parsed into an ObjectId first, and the ObjectId constructor throws
     * IllegalArgumentException if the string is not a valid id.
     */
    def removeById(id: String): Unit = remove(FlowErrorQuery()._id is new ObjectId(id))
    def removeById(id: Id): Unit = remove(FlowErrorQuery()._id is id)
}

object FlowErrorWriter {
    def apply(db: DB = MonitorMongoGateway.getDb): FlowErrorWriter = new FlowErrorWriter(db)
}

object FlowErrorChecker extends MongoChecker {
    import scala.collection.mutable.{Map => MMap}
    /**
     * Walks the rows lazily and keeps only those whose check result is non-empty, mapping the
     * row's _id to its failed keys; for example, keys a and b give "Constraint(a,b)".
     */
    def check: Map[String, String] = {
        val ret = MMap.empty[String, String]
        FlowErrorQuery().lazyFind.foreach { row =>
            val check = row.check
            if (!check.isEmpty) {
                ret += (row._id.toString -> check.keySet.toList.mkString("Constraint(", ",", ")"))
            }
        }
        ret.toMap
    }
}

trait FlowErrorCollectionTypes extends CollectionTypes {
    type Row = FlowErrorRow
    type Query = FlowErrorQuery
    type Update = FlowErrorUpdate
}
