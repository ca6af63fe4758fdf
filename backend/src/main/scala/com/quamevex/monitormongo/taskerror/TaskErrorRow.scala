/*
 * Maps task-error records between the TaskErrorRow case class and Mongo BasicDBObject documents
 * stored in the "task-error" collection. Rows are built from a document through
 * BasicDbObjectWrapper and written back with the same keys, so a document survives a round trip.
 * The reader and writer take a DB, which defaults to MonitorMongoGateway.getDb. TaskErrorChecker
 * walks the query results, runs each row's check and reports the violated constraint names per row
 * id. TaskErrorCollectionTypes ties the row, query and update types together for the generic
 * MongoReader and MongoWriter.
 */
package com.quamevex.monitormongo.taskerror

  import com.iteration3.smile._
  import com.iteration3.smile.mongo.reader.RowObject
  import com.mongodb.BasicDBObject
  import com.iteration3.smile.common.ConstraintsChecker
  import com.iteration3.smile.mongo.BasicDbObjectWrapper
  import org.bson.types.ObjectId
  import com.iteration3.smile.mongo.MongoChecker
  import com.iteration3.smile.mongo.reader.CollectionTypes
  import com.iteration3.smile.mongo.reader.MongoReader
  import com.iteration3.smile.mongo.reader.MongoWriter
  import com.mongodb.DB
  import com.quamevex.monitormongo.MonitorMongoGateway
  import com.quamevex.valey.enums.TaskState

case class TaskErrorRow(
  val _id: Id = null,
  val taskId: Id = null,
  val flowId: Id = null,
  val state: TaskState = null,
  val summary: Option[String] = None,
  val details: Option[String] = None,
  val outputData: Option[BasicDBObject] = None,
  val constraintList: List[String] = Nil,
  val errorTime: DateTime = null,
  val errorDate: CalendarDate = null,
  val isHistory: Option[Boolean] = None
) extends RowObject {
  
  /**
   * Reads each field by the same key that toDBObject writes, so renaming a key must be done in
   * both places.
   */
  def this(wrapper: BasicDbObjectWrapper) = this(
    wrapper.getId("_id"),
    wrapper.getId("taskId"),
    wrapper.getId("flowId"),
    wrapper.getEnum("state", TaskState),
    wrapper.getStringOption("summary"),
    wrapper.getStringOption("details"),
    wrapper.getBasicDBObjectOption("outputData"),
    wrapper.getStringList("constraintList"),
    wrapper.getDateTime("errorTime"),
    wrapper.getCalendarDate("errorDate"),
    wrapper.getBooleanOption("isHistory")
  )
  /**
   * Wraps the raw document and delegates to the wrapper constructor.
   */
  def this(dbObject: BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))

  /**
   * Builds a fresh document and fills it through a wrapper; the wrapper writes into ret, which is
   * what gets returned.
   */
  def toDBObject = {
    val ret = new BasicDBObject 
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putId("_id", _id)
    wrapper.putId("taskId", taskId)
    wrapper.putId("flowId", flowId)
    wrapper.putEnum("state", state)
    wrapper.putStringOption("summary", summary)
    wrapper.putStringOption("details", details)
    wrapper.putBasicDBObjectOption("outputData", outputData)
    wrapper.putStringList("constraintList", constraintList)
    wrapper.putDateTime("errorTime", errorTime)
    wrapper.putCalendarDate("errorDate", errorDate)
    wrapper.putBooleanOption("isHistory", isHistory)
    ret
  }

  /**
   * Builds a violation map and a message map and returns whatever
   * ConstraintsChecker.checkConstraints yields for them.
   */
  def check: Map[String, String] = {
	val violatedMap = Map[String, Boolean]()
	val messageMap = Map[String, String]()
	ConstraintsChecker.checkConstraints(violatedMap, messageMap)
  }
  // Each reference field is guarded against null before toString; isHistory is printed without a
  // guard.
  override def toString = "TaskErrorRow(" +
  (if (_id == null) "_id=null" else  "_id=" + _id.toString) + "," +
  (if (taskId == null) "taskId=null" else  "taskId=" + taskId.toString) + "," +
  (if (flowId == null) "flowId=null" else  "flowId=" + flowId.toString) + "," +
  (if (state == null) "state=null" else  "state=" + state.toString) + "," +
  (if (summary == null) "summary=null" else  "summary=" + summary.toString) + "," +
  (if (details == null) "details=null" else  "details=" + details.toString) + "," +
  (if (outputData == null) "outputData=null" else  "outputData=" + outputData.toString) + "," +
  (if (constraintList == null) "constraintList=null" else  "constraintList=" + constraintList.toString) + "," +
  (if (errorTime == null) "errorTime=null" else  "errorTime=" + errorTime.toString) + "," +
  (if (errorDate == null) "errorDate=null" else  "errorDate=" + errorDate.toString) + "," +
  "isHistory=" + isHistory.toString + ")"
}

  object TaskErrorRow

  class TaskErrorReader(db: DB) extends MongoReader[TaskErrorCollectionTypes](db, "task-error") {
  }

  object TaskErrorReader {
    /**
     * Omitting the argument binds the reader to the gateway's default database.
     */
    def apply(db: DB = MonitorMongoGateway.getDb) = new TaskErrorReader(db)
  }

  class TaskErrorWriter(db: DB) extends MongoWriter[TaskErrorCollectionTypes]( db,  "task-error") {
    /**
     * Passes a TaskErrorQuery with no conditions added.
     */
    def remove(): Unit = remove(TaskErrorQuery())
    /**
     * The string is parsed as an ObjectId, so a string that is not a valid id makes the ObjectId
     * constructor throw IllegalArgumentException before anything is removed.
     */
    def removeById(id: String) = remove(TaskErrorQuery()._id.is(new ObjectId(id)))
    def removeById(id: Id) = remove(TaskErrorQuery()._id.is(id))
  }

  object TaskErrorWriter {
    def apply(db: DB = MonitorMongoGateway.getDb) = new TaskErrorWriter(db)
  }

  object TaskErrorChecker extends MongoChecker {
    def check: Map[String, String] = {
      val ret = scala.collection.mutable.Map.empty[String, String]
        TaskErrorQuery().lazyFind.foreach(row => {
        val check = row.check
        if (check.nonEmpty) {
          // For violated keys "a" and "b" this yields a string like "Constraint(a,b)".
          val errors = check.keySet.toList.mkString("Constraint(", ",", ")")
          // Keyed by the row's _id string, so each row contributes at most one entry.
          ret += row._id.toString -> errors
        }
      })
      ret.toMap
    }
  }

	/**
	 * These bindings let the generic reader and writer on "task-error" produce TaskErrorRow values
	 * and accept TaskErrorQuery and TaskErrorUpdate.
	 */
	trait TaskErrorCollectionTypes extends CollectionTypes {
		type Row = TaskErrorRow
		type Query = TaskErrorQuery
		type Update = TaskErrorUpdate
	}
