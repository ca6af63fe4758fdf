/*
 * Maps documents of the "user-task-summary" Mongo collection to and from a case class, and ties
 * typed reading, writing and checking to that collection. The reader and writer are the generic
 * Mongo classes pointed at the same collection name. The trait at the end names the row, query and
 * update types they use. The checker walks every row through the query type and collects those
 * whose own check reports problems.
 */
package com.quamevex.monitormongo.usertasksummary

import com.iteration3.smile.{AbsentValue, CalendarDate, Id}
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.mongo.BasicDbObjectWrapper
import com.iteration3.smile.mongo.MongoChecker
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.MongoWriter
import com.iteration3.smile.mongo.reader.RowObject
import com.quamevex.monitormongo.MonitorMongoGateway
import com.mongodb.BasicDBObject
import com.mongodb.DB
import org.bson.types.ObjectId

import scala.collection.mutable.{Map => MMap}

/**
 * Null and AbsentValue.IntAbsentValue defaults stand for a field that is not set.
 */
case class UserTaskSummaryRow (
    _id: Id = null, 
    date: CalendarDate = null, 
    teamCode: String = null, 
    taskName: String = null, 
    allocatedTo: String = null, 
    completedToday: Int = AbsentValue.IntAbsentValue
  ) extends RowObject {
  /**
   * Reads the same keys that toDBObject writes, so renaming a key means changing both places.
   */
  def this(wrapper: BasicDbObjectWrapper) = {
    this (
      _id = wrapper.getId("_id"),
      date = wrapper.getCalendarDate("date"),
      teamCode = wrapper.getString("teamCode"),
      taskName = wrapper.getString("taskName"),
      allocatedTo = wrapper.getString("allocatedTo"),
      completedToday = wrapper.getInt("completedToday")
    )
  }
  
  def this(dbObject: BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))
  
  /**
   * The wrapper writes into ret, which is why ret, not the wrapper, is returned.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject()
    
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putId("_id", _id)
    wrapper.putCalendarDate("date", date)
    wrapper.putString("teamCode", teamCode)
    wrapper.putString("taskName", taskName)
    wrapper.putString("allocatedTo", allocatedTo)
    wrapper.putInt("completedToday", completedToday)
    ret
  }
  
  /**
   * Both maps are empty, so no constraints or messages are passed to the checker.
   */
  def check: Map[String, String] = {
    def messages = Map[String, String]()
    def constraints = Map[String, String]()
    ConstraintsChecker.checkConstraints(constraints, messages)
  }

  /**
   * completedToday is an Int, so it needs no null test and prints the absent value as a number.
   */
  override def toString(): String = {
    "UserTaskSummaryRow(" + 
    (if (_id == null) "_id=null" else "_id=" + _id.toString()) + "," + 
    (if (date == null) "date=null" else "date=" + date.toString()) + "," + 
    (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString()) + "," + 
    (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString()) + "," + 
    (if (allocatedTo == null) "allocatedTo=null" else "allocatedTo=" + allocatedTo.toString()) + "," + 
    "completedToday=" + completedToday + ")"
  }
}

object UserTaskSummaryRow

/**
 * The collection name must match the writer's, or the two would work on different collections.
 */
class UserTaskSummaryReader(db: DB) extends MongoReader[UserTaskSummaryCollectionTypes](db, "user-task-summary")

object UserTaskSummaryReader {
  def apply(db: DB = MonitorMongoGateway.getDb): UserTaskSummaryReader = new UserTaskSummaryReader(db = db)
}

class UserTaskSummaryWriter(db: DB) 
  extends MongoWriter[UserTaskSummaryCollectionTypes](
    db, "user-task-summary") {
  def remove(): Unit = {
    remove(UserTaskSummaryQuery())
  }
  
  /**
   * new ObjectId throws IllegalArgumentException if the string is not a valid ObjectId, for
   * example "abc".
   */
  def removeById(id: String): Unit = {
    remove(UserTaskSummaryQuery()._id.is(new ObjectId(id)))
  }
    
  def removeById(id: Id): Unit = {
    remove(UserTaskSummaryQuery()._id.is(id))
  }
}

object UserTaskSummaryWriter {
  def apply(db: DB = MonitorMongoGateway.getDb): UserTaskSummaryWriter = new UserTaskSummaryWriter(db)
}

object UserTaskSummaryChecker extends MongoChecker {
  // Maps the id of every row that fails its constraints to the failed constraint keys.
  def check: Map[String, String] = {
    val ret: MMap[String, String] = MMap.empty[String, String]
    // A row whose check returns keys a and b adds an entry for its id with the value
    // "Constraint(a,b)".
    UserTaskSummaryQuery().lazyFind.foreach(row => {
      val check = row.check
      if (check.nonEmpty) {
        ret += row._id.toString -> check.keySet.toList.mkString("Constraint(", ",", ")")
      }
    })
    ret.toMap
  }
}

/**
 * Binds the type members that MongoReader and MongoWriter are parameterised on.
 */
trait UserTaskSummaryCollectionTypes extends CollectionTypes {
  type Row = UserTaskSummaryRow
  type Query = UserTaskSummaryQuery
  type Update = UserTaskSummaryUpdate
}
