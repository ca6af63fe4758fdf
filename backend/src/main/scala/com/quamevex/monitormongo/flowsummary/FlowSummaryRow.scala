/*
 * Maps documents of the "flow-summary" Mongo collection to FlowSummaryRow and back. A row is read
 * from a BasicDBObject through BasicDbObjectWrapper getters, and toDBObject writes it out with the
 * matching put calls under the same field names. FlowSummaryReader and FlowSummaryWriter bind that
 * collection through FlowSummaryCollectionTypes, which ties the Row, Query and Update types
 * together, and both default to MonitorMongoGateway's database. FlowSummaryChecker scans every row
 * and reports the ones whose constraint check fails.
 */
package com.quamevex.monitormongo.flowsummary

import com.quamevex.monitormongo._

import com.iteration3.smile.mongo.reader.{MongoReader, MongoWriter}
import com.iteration3.smile.mongo.reader.CollectionTypes

import com.mongodb.DB
import com.mongodb.BasicDBObject

import org.bson.types.ObjectId

import com.iteration3.smile.Id
import com.iteration3.smile.CalendarDate
import com.iteration3.smile.AbsentValue

import com.iteration3.smile.mongo.BasicDbObjectWrapper

import com.iteration3.smile.mongo.reader.RowObject

case class FlowSummaryRow (
 _id:Id = null,
 date:CalendarDate = null,
 teamCode:String = null,
 fqFlowName:String = null,
 createdToday:Int = AbsentValue.IntAbsentValue,
 completedToday:Int = AbsentValue.IntAbsentValue)
extends RowObject{
 /**
  * The field names read here must match the ones toDBObject writes, or a row would not survive a
  * round trip.
  */
 def this(wrapper:BasicDbObjectWrapper) = {
 this(
_id = wrapper.getId("_id"),
 date = wrapper.getCalendarDate("date"),
 teamCode = wrapper.getString("teamCode"),
 fqFlowName = wrapper.getString("fqFlowName"),
 createdToday = wrapper.getInt("createdToday"),
 completedToday = wrapper.getInt("completedToday")
)
}
 def this(dbObject:BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))

 def toDBObject = {
 val ret = new BasicDBObject()
 val wrapper = new BasicDbObjectWrapper(ret)
 wrapper.putId("_id", _id)
 wrapper.putCalendarDate("date", date)
 wrapper.putString("teamCode", teamCode)
 wrapper.putString("fqFlowName", fqFlowName)
 wrapper.putInt("createdToday", createdToday)
 wrapper.putInt("completedToday", completedToday)
ret
 }

	def check = {
	import com.iteration3.smile.common.ConstraintsChecker._
	checkConstraints(Map(
	), Map(
	))
}

 // Only the four reference fields are null-guarded; the Int counts always print, so an absent
 // count shows the AbsentValue.IntAbsentValue value.
 override def toString = {
 "FlowSummaryRow(" +
 (if (this._id==null) "_id=null" else "_id=" + this._id.toString) + "," +
 (if (this.date==null) "date=null" else "date=" + this.date.toString) + "," +
 (if (this.teamCode==null) "teamCode=null" else "teamCode=" + this.teamCode.toString) + "," +
 (if (this.fqFlowName==null) "fqFlowName=null" else "fqFlowName=" + this.fqFlowName.toString) + "," +
 "createdToday=" + this.createdToday.toString + "," + 
 "completedToday=" + this.completedToday.toString + ")"
 }
}

object FlowSummaryRow

class FlowSummaryReader(db:DB) extends MongoReader[FlowSummaryCollectionTypes](db, "flow-summary") {
 
}
object FlowSummaryReader {
 /**
  * The default argument takes the database from MonitorMongoGateway, so FlowSummaryReader() needs
  * no DB.
  */
 def apply(db:DB = MonitorMongoGateway.getDb ) = new FlowSummaryReader(db)
}

class FlowSummaryWriter(db:DB) extends MongoWriter[FlowSummaryCollectionTypes](db, "flow-summary") {
 def remove(): Unit = remove(FlowSummaryQuery())
 /**
  * The string must be a valid ObjectId hex form, or the ObjectId constructor throws before any
  * removal happens.
  */
 def removeById(id:String) = remove(FlowSummaryQuery()._id is new ObjectId(id))
 def removeById(id:Id) = remove(FlowSummaryQuery()._id is id)
}
object FlowSummaryWriter {
 def apply(db:DB = MonitorMongoGateway.getDb ) = new FlowSummaryWriter(db)
}

import com.iteration3.smile.mongo.MongoChecker
object FlowSummaryChecker extends MongoChecker {
 def check = {
 // maps each row id with failed constraints to the names of those constraints
 val ret = collection.mutable.Map[String, String]()
 FlowSummaryQuery().lazyFind foreach {
 row=>
 val check = row.check
 if (! check.isEmpty)
 // A row that fails constraints a and b is recorded as id -> "Constraint(a,b)", with the names in
 // key-set order.
 ret += row._id.toString -> (check.keySet.toList.mkString("Constraint(",",",")"))
 }
 ret.toMap
 }

}

trait FlowSummaryCollectionTypes extends CollectionTypes {
 type Row = FlowSummaryRow
 type Query = FlowSummaryQuery
 type Update = FlowSummaryUpdate
}
