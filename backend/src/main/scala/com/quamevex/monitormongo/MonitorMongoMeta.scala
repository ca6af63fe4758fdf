/*
 * Registers the ten MonitorMongo collections with the shared MongoMeta machinery and builds their
 * MongoDB indexes. Two maps key each collection by the same logical name, one to its stored
 * collection name and one to its checker. ensureIndices dispatches on that name to a
 * per-collection method, which calls single-index creators; each creator builds a BasicDBObject of
 * ascending keys plus an options object and passes both to the reader's collection.
 * ensureAllIndices runs every creator in the same order as the per-collection methods. syncRows
 * walks all ten collections in map order and saves each row back through its writer, printing
 * progress to stdout.
 */
package com.quamevex.monitormongo

import com.iteration3.smile.DateTime._
import com.iteration3.smile.mongo.MongoMeta
import com.iteration3.smile.mongo.MongoChecker
import com.iteration3.smile.mongo.MongoGateway
import com.quamevex.monitormongo.flow._
import com.quamevex.monitormongo.task._
import com.quamevex.monitormongo.flowsummary._
import com.quamevex.monitormongo.tasksummary._
import com.quamevex.monitormongo.usertasksummary._
import com.quamevex.monitormongo.comment._
import com.quamevex.monitormongo.tag._
import com.quamevex.monitormongo.flowreset._
import com.quamevex.monitormongo.taskerror._
import com.quamevex.monitormongo.flowerror._
import com.mongodb.BasicDBObject

object MonitorMongoMeta extends MongoMeta {
  val moduleName = "MonitorMongo"
  /**
   * Being lazy, MonitorMongoGateway is only initialized on first access to gateway, not when this
   * object itself is initialized.
   */
  lazy val gateway: MongoGateway = MonitorMongoGateway

  /**
   * Maps the logical collection name to the stored MongoDB name, e.g. "FlowSummary" ->
   * "flow-summary". The keys must stay identical to those in collectionCheckerMap and to the cases
   * in ensureIndices, since all three are looked up by the same string.
   */
  val collectionNameMap = Map[String, String](
    "Flow" -> "flow",
    "Task" -> "task",
    "FlowSummary" -> "flow-summary",
    "TaskSummary" -> "task-summary",
    "UserTaskSummary" -> "user-task-summary",
    "Comment" -> "comment",
    "Tag" -> "tag",
    "FlowReset" -> "flow-reset",
    "TaskError" -> "task-error",
    "FlowError" -> "flow-error")

  /**
   * Uses the same ten keys as collectionNameMap, each tied to the checker object for that
   * collection.
   */
  val collectionCheckerMap = Map[String, MongoChecker](
    "Flow" -> FlowChecker,
    "Task" -> TaskChecker,
    "FlowSummary" -> FlowSummaryChecker,
    "TaskSummary" -> TaskSummaryChecker,
    "UserTaskSummary" -> UserTaskSummaryChecker,
    "Comment" -> CommentChecker,
    "Tag" -> TagChecker,
    "FlowReset" -> FlowResetChecker,
    "TaskError" -> TaskErrorChecker,
    "FlowError" -> FlowErrorChecker)

  /**
   * Runs all sixteen index creators, grouped as Flow (4), Task (5), FlowSummary (2), TaskSummary
   * (2), and UserTaskSummary, Comment and Tag (1 each); FlowReset, TaskError and FlowError get
   * none. Calls run one after another, so an exception from one creator stops all later ones.
   */
  def ensureAllIndices(): Unit = {
    createIndexTeamCodeIndxForFlow
    createIndexCidIndxForFlow
    createIndexDisplayIdIndxForFlow
    createIndexParenTaskIdIndxForFlow
    createIndexCidIndxForTask
    createIndexTeamCodeIndxForTask
    createIndexDisplayIdIndxForTask
    createIndexFlowIdIndxForTask
    createIndexFlowCreatedDateIndxForTask
    createIndexDateIndxForFlowSummary
    createIndexTeamCodeIndxForFlowSummary
    createIndexFlowTaskIndxForTaskSummary
    createIndexFqFlowNameIndxForTaskSummary
    createIndexTeamCodeIndxForUserTaskSummary
    createIndexFlowIdIndxForComment
    createIndexFlowIdIndxForTag
  }
  /**
   * Every creator follows this pattern. The key object maps a field name to a boxed 1 (ascending),
   * and the options set "ns" to the full "database.collection" name and give a fixed index name.
   * The " done" suffix prints only if createIndex returns without throwing.
   */
  def createIndexTeamCodeIndxForFlow(): Unit = {
    print("createIndexTeamCodeIndxForFlow ...")
    val dbObject = new BasicDBObject
    // Int.box makes the boxing to java.lang.Integer explicit for the Java driver's put(String,
    // Object).
    dbObject.put("teamCode", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", FlowReader().collection.getFullName)
    // MongoDB treats a repeat request with the same name and keys as a no-op, so rerunning leaves
    // the index as it is. Reusing a name with different keys on the same collection is rejected by
    // the server.
    options.put("name", "teamCodeIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexCidIndxForFlow(): Unit = {
    print("createIndexCidIndxForFlow ...")
    val dbObject = new BasicDBObject
    dbObject.put("cid", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "cidIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexDisplayIdIndxForFlow(): Unit = {
    print("createIndexDisplayIdIndxForFlow ...")
    val dbObject = new BasicDBObject
    dbObject.put("displayId", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "displayIdIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexParenTaskIdIndxForFlow(): Unit = {
    print("createIndexParenTaskIdIndxForFlow ...")
    val dbObject = new BasicDBObject
    // Indexes the field parentTaskId, stored under the name parenTaskIdIndx; the method name
    // follows the index name.
    dbObject.put("parentTaskId", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "parenTaskIdIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexCidIndxForTask(): Unit = {
    print("createIndexCidIndxForTask ...")
    val dbObject = new BasicDBObject
    dbObject.put("cid", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", TaskReader().collection.getFullName)
    // Index names are scoped per collection, so cidIndx here does not clash with cidIndx on the
    // Flow collection.
    options.put("name", "cidIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexTeamCodeIndxForTask(): Unit = {
    print("createIndexTeamCodeIndxForTask ...")
    val dbObject = new BasicDBObject
    // BasicDBObject keeps insertion order, so this is a compound index on teamCode, then taskName.
    // Swapping the two puts changes which queries the index can serve.
    dbObject.put("teamCode", Int.box(1))
    dbObject.put("taskName", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", TaskReader().collection.getFullName)
    options.put("name", "teamCodeIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexDisplayIdIndxForTask(): Unit = {
    print("createIndexDisplayIdIndxForTask ...")
    val dbObject = new BasicDBObject
    dbObject.put("displayId", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", TaskReader().collection.getFullName)
    options.put("name", "displayIdIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexFlowIdIndxForTask(): Unit = {
    print("createIndexFlowIdIndxForTask ...")
    val dbObject = new BasicDBObject
    dbObject.put("flowId", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", TaskReader().collection.getFullName)
    options.put("name", "flowIdIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexFlowCreatedDateIndxForTask(): Unit = {
    print("createIndexFlowCreatedDateIndxForTask ...")
    val dbObject = new BasicDBObject
    dbObject.put("flowCreatedDate", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", TaskReader().collection.getFullName)
    options.put("name", "flowCreatedDateIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexDateIndxForFlowSummary(): Unit = {
    print("createIndexDateIndxForFlowSummary ...")
    val dbObject = new BasicDBObject
    dbObject.put("date", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", FlowSummaryReader().collection.getFullName)
    options.put("name", "dateIndx")
    FlowSummaryReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexTeamCodeIndxForFlowSummary(): Unit = {
    print("createIndexTeamCodeIndxForFlowSummary ...")
    val dbObject = new BasicDBObject
    dbObject.put("teamCode", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", FlowSummaryReader().collection.getFullName)
    options.put("name", "teamCodeIndx")
    FlowSummaryReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexFlowTaskIndxForTaskSummary(): Unit = {
    print("createIndexFlowTaskIndxForTaskSummary ...")
    val dbObject = new BasicDBObject
    // Uses the same compound key order as the Task teamCodeIndx, teamCode then taskName, but is
    // named flowTaskIndx on the task-summary collection.
    dbObject.put("teamCode", Int.box(1))
    dbObject.put("taskName", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", TaskSummaryReader().collection.getFullName)
    options.put("name", "flowTaskIndx")
    TaskSummaryReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexFqFlowNameIndxForTaskSummary(): Unit = {
    print("createIndexFqFlowNameIndxForTaskSummary ...")
    val dbObject = new BasicDBObject
    dbObject.put("fqFlowName", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", TaskSummaryReader().collection.getFullName)
    options.put("name", "fqFlowNameIndx")
    TaskSummaryReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexTeamCodeIndxForUserTaskSummary(): Unit = {
    print("createIndexTeamCodeIndxForUserTaskSummary ...")
    val dbObject = new BasicDBObject
    dbObject.put("teamCode", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", UserTaskSummaryReader().collection.getFullName)
    options.put("name", "teamCodeIndx")
    UserTaskSummaryReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexFlowIdIndxForComment(): Unit = {
    print("createIndexFlowIdIndxForComment ...")
    val dbObject = new BasicDBObject
    dbObject.put("flowId", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", CommentReader().collection.getFullName)
    options.put("name", "flowIdIndx")
    CommentReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  def createIndexFlowIdIndxForTag(): Unit = {
    print("createIndexFlowIdIndxForTag ...")
    val dbObject = new BasicDBObject
    dbObject.put("flowId", Int.box(1))
    val options = new BasicDBObject
    options.put("ns", TagReader().collection.getFullName)
    options.put("name", "flowIdIndx")
    TagReader().collection.createIndex(dbObject, options)
    println(" done")
  }
  /**
   * Dispatches on the logical names used as keys of the two maps. For example, "Tag" runs
   * ensureIndicesForTag, which creates flowIdIndx, while an unmatched name such as "flow" (the
   * stored name) throws a RuntimeException via sys.error.
   */
  def ensureIndices(collectionName: String): Unit = {
    collectionName match {
      case "Flow" => ensureIndicesForFlow
      case "Task" => ensureIndicesForTask
      case "FlowSummary" => ensureIndicesForFlowSummary
      case "TaskSummary" => ensureIndicesForTaskSummary
      case "UserTaskSummary" => ensureIndicesForUserTaskSummary
      case "Comment" => ensureIndicesForComment
      case "Tag" => ensureIndicesForTag
      case "FlowReset" => ensureIndicesForFlowReset
      case "TaskError" => ensureIndicesForTaskError
      case "FlowError" => ensureIndicesForFlowError
      case _ => sys.error("Not found collection :" + collectionName)
    }
  }
  /**
   * Each ensureIndicesFor method calls the same creators as the matching block in
   * ensureAllIndices, in the same order, written without parentheses through Scala 2
   * auto-application.
   */
  def ensureIndicesForFlow(): Unit = {
    createIndexTeamCodeIndxForFlow
    createIndexCidIndxForFlow
    createIndexDisplayIdIndxForFlow
    createIndexParenTaskIdIndxForFlow
  }
  def ensureIndicesForTask(): Unit = {
    createIndexCidIndxForTask
    createIndexTeamCodeIndxForTask
    createIndexDisplayIdIndxForTask
    createIndexFlowIdIndxForTask
    createIndexFlowCreatedDateIndxForTask
  }
  def ensureIndicesForFlowSummary(): Unit = {
    createIndexDateIndxForFlowSummary
    createIndexTeamCodeIndxForFlowSummary
  }
  def ensureIndicesForTaskSummary(): Unit = {
    createIndexFlowTaskIndxForTaskSummary
    createIndexFqFlowNameIndxForTaskSummary
  }
  def ensureIndicesForUserTaskSummary(): Unit = {
    createIndexTeamCodeIndxForUserTaskSummary
  }
  def ensureIndicesForComment(): Unit = {
    createIndexFlowIdIndxForComment
  }
  def ensureIndicesForTag(): Unit = {
    createIndexFlowIdIndxForTag
  }
  /**
   * These empty bodies give the three collections without indexes a case in ensureIndices, so
   * their names return normally instead of reaching sys.error.
   */
  def ensureIndicesForFlowReset(): Unit = {

  }
  def ensureIndicesForTaskError(): Unit = {

  }
  def ensureIndicesForFlowError(): Unit = {

  }
  // Re-saves every row of each collection through its writer
  def syncRows(): Unit = {
    // Prints a tuple such as (flow,42) from the count query, then a timestamp from the imported
    // now, before walking the rows. The same three steps repeat for each collection in the order
    // of collectionNameMap.
    println("flow" -> FlowQuery().count)
    println("syncing now... " + now.toString())
    // lazyFind is iterated with foreach, and each row is passed to a writer obtained by calling
    // FlowWriter() once per row. Any exception from save ends the whole method, leaving later
    // collections unsynced.
    FlowQuery().lazyFind.foreach(x => FlowWriter().save(x))
    println("task" -> TaskQuery().count)
    println("syncing now... " + now.toString())
    TaskQuery().lazyFind.foreach(x => TaskWriter().save(x))
    println("flow-summary" -> FlowSummaryQuery().count)
    println("syncing now... " + now.toString())
    FlowSummaryQuery().lazyFind.foreach(x => FlowSummaryWriter().save(x))
    println("task-summary" -> TaskSummaryQuery().count)
    println("syncing now... " + now.toString())
    TaskSummaryQuery().lazyFind.foreach(x => TaskSummaryWriter().save(x))
    println("user-task-summary" -> UserTaskSummaryQuery().count)
    println("syncing now... " + now.toString())
    UserTaskSummaryQuery().lazyFind.foreach(x => UserTaskSummaryWriter().save(x))
    println("comment" -> CommentQuery().count)
    println("syncing now... " + now.toString())
    CommentQuery().lazyFind.foreach(x => CommentWriter().save(x))
    println("tag" -> TagQuery().count)
    println("syncing now... " + now.toString())
    TagQuery().lazyFind.foreach(x => TagWriter().save(x))
    println("flow-reset" -> FlowResetQuery().count)
    println("syncing now... " + now.toString())
    FlowResetQuery().lazyFind.foreach(x => FlowResetWriter().save(x))
    println("task-error" -> TaskErrorQuery().count)
    println("syncing now... " + now.toString())
    TaskErrorQuery().lazyFind.foreach(x => TaskErrorWriter().save(x))
    println("flow-error" -> FlowErrorQuery().count)
    println("syncing now... " + now.toString())
    // FlowError comes last, so its rows are saved only after every other collection has been
    // walked without an exception.
    FlowErrorQuery().lazyFind.foreach(x => FlowErrorWriter().save(x))
  }
}
