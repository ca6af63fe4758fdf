/*
 * Stores comment rows in a MongoDB collection named "comment" and converts each row to and from a
 * `BasicDBObject`. `CommentRow` carries one comment's fields and is rebuilt through
 * `BasicDbObjectWrapper`; `toDBObject` writes the same keys the constructor reads, so a stored row
 * can be read back. `CommentReader` and `CommentWriter` bind the generic Mongo reader and writer
 * to that collection, and `CommentCollectionTypes` supplies their row, query and update types.
 * `CommentChecker` runs each stored row's `check` and gathers the failures by row id.
 */
package com.quamevex.browsermongo.comment

/**
 * Most fields default to null, but `taskId` and `taskName` default to `None`, so code reading a
 * default-built row must expect both forms.
 */
case class CommentRow(
  val _id: com.iteration3.smile.Id = null,
  val flowId: com.iteration3.smile.Id = null,
  val taskId: Option[com.iteration3.smile.Id] = None,
  val taskName: Option[String] = None,
  val commentedBy: String = null,
  val createdTime: com.iteration3.smile.DateTime = null,
  val commentType: com.quamevex.prism.enums.CommentType = null,
  val commentLevel: com.quamevex.prism.enums.CommentLevel = null,
  val comment: String = null
) extends com.iteration3.smile.mongo.reader.RowObject {

  /**
   * Each key read here matches a key written in `toDBObject`, so renaming a field means changing
   * both places.
   */
  def this(wrapper: com.iteration3.smile.mongo.BasicDbObjectWrapper) = this(
    wrapper.getId("_id"),
    wrapper.getId("flowId"),
    wrapper.getIdOption("taskId"),
    wrapper.getStringOption("taskName"),
    wrapper.getString("commentedBy"),
    wrapper.getDateTime("createdTime"),
    wrapper.getEnum("commentType", com.quamevex.prism.enums.CommentType),
    wrapper.getEnum("commentLevel", com.quamevex.prism.enums.CommentLevel),
    wrapper.getString("comment")
  )

  /**
   * Wraps the raw document so it can use the wrapper-based constructor.
   */
  def this(dbObject: com.mongodb.BasicDBObject) = this(new com.iteration3.smile.mongo.BasicDbObjectWrapper(dbObject))

  /**
    * Converts this class to a MongoDB compatible class
    *
    * @return com.mongodb.BasicDBObject
    */
 def toDBObject: com.mongodb.BasicDBObject = {
    val ret = new com.mongodb.BasicDBObject()
    // The wrapper writes into `ret`, so returning `ret` afterwards yields the filled document.
    val wrapper = new com.iteration3.smile.mongo.BasicDbObjectWrapper(ret)

    wrapper.putId            ("_id",         this._id)
    wrapper.putId            ("flowId",         this.flowId)
    wrapper.putIdOption      ("taskId",         this.taskId)
    wrapper.putStringOption  ("taskName",         this.taskName)
    wrapper.putString        ("commentedBy",         this.commentedBy)
    wrapper.putDateTime      ("createdTime",         this.createdTime)
    wrapper.putEnum          ("commentType",         this.commentType)
    wrapper.putEnum          ("commentLevel",         this.commentLevel)
    wrapper.putString        ("comment",         this.comment)
    ret
  }

  /**
    * Constraint check
    *
    * @return Map[String, String] Map(fieldName -> Constraint), empty Map for no constraint violations
    */
  def check: Map[String, String] = {
    // Both maps are empty, so no field constraints are passed to the checker.
    def messages: Map[String, String] = Map()
    def constraints: Map[String, String] =
      Map()
    com.iteration3.smile.common.ConstraintsChecker.checkConstraints(constraints, messages)
  }

  // Each field is null-checked before `toString`, because the null defaults would otherwise throw;
  // `new CommentRow()` renders as
  // `CommentRow(_id=null,flowId=null,taskId=None,taskName=None,...)`.
  override def toString(): String =
    "CommentRow(" +
      (if (_id == null) "_id=null" else "_id=" + _id.toString)+"," +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString)+"," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString)+"," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString)+"," +
      (if (commentedBy == null) "commentedBy=null" else "commentedBy=" + commentedBy.toString)+"," +
      (if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString)+"," +
      (if (commentType == null) "commentType=null" else "commentType=" + commentType.toString)+"," +
      (if (commentLevel == null) "commentLevel=null" else "commentLevel=" + commentLevel.toString)+"," +
      (if (comment == null) "comment=null" else "comment=" + comment.toString)+
    ")"
}

object CommentRow

/**
 * The collection name must match the one given to `CommentWriter`, or the two would work on
 * different collections.
 */
class CommentReader(db: com.mongodb.DB) extends com.iteration3.smile.mongo.reader.MongoReader[CommentCollectionTypes](db, "comment")

object CommentReader {
  import com.quamevex.browsermongo.BrowserMongoGateway
  /**
   * The default database comes from `BrowserMongoGateway.getDb()` and is evaluated on each call
   * that omits `db`.
   */
  def apply(db: com.mongodb.DB = BrowserMongoGateway.getDb()) = new CommentReader(db)
}

class CommentWriter(db: com.mongodb.DB) extends com.iteration3.smile.mongo.reader.MongoWriter[CommentCollectionTypes](db, "comment") {

  /**
    * remove all
    */
  def remove(): Unit = remove(CommentQuery())

  /**
    * remove by _id
    */
  def removeById(id: String): Unit = remove(CommentQuery()._id.is(new org.bson.types.ObjectId(id)))
  /**
   * The `String` overload first parses the id with `ObjectId`, which throws
   * `IllegalArgumentException` for a string that is not valid hex; this overload uses the id as
   * given.
   */
  def removeById(id: com.iteration3.smile.Id): Unit = remove(CommentQuery()._id.is(id))
}

object CommentWriter {
  import com.quamevex.browsermongo.BrowserMongoGateway
  def apply(db: com.mongodb.DB = BrowserMongoGateway.getDb()) = new CommentWriter(db)
}

// Checker for checking constraints of all rows
object CommentChecker extends com.iteration3.smile.mongo.MongoChecker {
  def check: Map[String, String] = {
    val ret = collection.mutable.Map.empty[String, String]
    // `lazyFind` walks the whole collection, so this check touches every stored row.
    for (row <- CommentQuery().lazyFind) {
      val failed = row.check
      if (failed.nonEmpty)
        // A failing row maps its id to its failed field names; fields "a" and "b" give
        // "Constraint(a,b)".
        ret += (row._id.toString -> failed.keySet.toList.mkString("Constraint(", ",", ")"))
    }
    ret.toMap
  }
}

// CollectionTypes for CommentQuery, CommentReader, and CommentWriter
trait CommentCollectionTypes extends com.iteration3.smile.mongo.reader.CollectionTypes {
  /**
   * These type members let the generic reader and writer return `CommentRow` and accept
   * `CommentQuery` and `CommentUpdate`.
   */
  type Row = CommentRow
  type Query = CommentQuery
  type Update = CommentUpdate
}
