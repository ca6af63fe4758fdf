/*
 * Registers the Flow, Task, Comment and Tag entities with the Mongo metadata layer and builds
 * their MongoDB indexes. Each index method puts field-to-direction pairs into a key document (1
 * ascending, -1 descending) and the namespace, index name and sometimes a unique flag into an
 * options document. It then calls createIndex on the collection reached through the entity's
 * reader. ensureAllIndices runs all eighteen index methods, while ensureIndices runs only one
 * entity's set. syncRows writes every stored document back through its writer and prints progress
 * to stdout.
 */
package com.quamevex.browsermongo

import com.iteration3.smile._
import com.iteration3.smile.mongo._

import com.quamevex.browsermongo.flow._
import com.quamevex.browsermongo.task._
import com.quamevex.browsermongo.comment._
import com.quamevex.browsermongo.tag._
import com.mongodb.BasicDBObject

/**
 * Supplies the module name, gateway, collection names and checkers that the MongoMeta contract
 * expects, keyed by the same entity names that ensureIndices matches on.
 */
object BrowserMongoMeta extends MongoMeta {

  val moduleName = "BrowserMongo"

  /**
   * Lazy, so the BrowserMongoGateway object is not touched until gateway is first read.
   */
  lazy val gateway: MongoGateway = BrowserMongoGateway

  /**
   * Maps entity names to MongoDB collection names; for example "Task" resolves to the collection
   * "task".
   */
  val collectionNameMap: Map[String, String] = Map(
    "Flow" -> "flow",
"Task" -> "task",
"Comment" -> "comment",
"Tag" -> "tag"
  )

  /**
   * Uses the same four keys as collectionNameMap, so a lookup by entity name finds both a
   * collection and its checker.
   */
  val collectionCheckerMap: Map[String, MongoChecker] = Map(
    "Flow" -> FlowChecker,
"Task" -> TaskChecker,
"Comment" -> CommentChecker,
"Tag" -> TagChecker
  )

  /**
   * Calls the same methods in the same order as the four per-entity ensure methods, so a new index
   * method has to be added both here and in its entity's method.
   */
  def ensureAllIndices(){
    
createIndexCidIndxForFlow()

createIndexTeamCodeIndxForFlow()

createIndexFqFlowNameIndxForFlow()

createIndexDisplayIdIndxForFlow()

createIndexFlowIdIndxForFlow()

createIndexFlowStateIndxForFlow()

createIndexEndDateIndxForFlow()

createIndexEndedIndxForFlow()

createIndexTaskIdIndxForTask()

createIndexCidIndxForTask()

createIndexFlowTaskIndxForTask()

createIndexTeamTaskStateIndxForTask()

createIndexDisplayIdIndxForTask()

createIndexFlowIdIndxForTask()

createIndexEndDateIndxForTask()

createIndexTaskTypeIndxForTask()

createIndexFlowIdIndxForComment()

createIndexFlowIdIndxForTag()

  }
  
  
  def createIndexCidIndxForFlow() {

print("createIndexCidIndxForFlow ...")
val dbObject = new BasicDBObject()
// Boxed because BasicDBObject.put takes an Object; 1 makes this an ascending key.
dbObject.put("cid", Int.box(1))
val options = new BasicDBObject()
// The namespace is the full "database.collection" name of the collection that the Flow reader
// resolves to.
options.put("ns", FlowReader().collection.getFullName)
// The index name is set explicitly and is unique only within a collection, which is why Task can
// also have an index named cidIndx.
options.put("name", "cidIndx")
// MongoDB leaves an index unchanged if it already exists with the same keys and options, so
// rerunning this is harmless. It fails if the same name exists with a different definition.
FlowReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexTeamCodeIndxForFlow() {

print("createIndexTeamCodeIndxForFlow ...")
val dbObject = new BasicDBObject()
dbObject.put("teamCode", Int.box(1))
val options = new BasicDBObject()
options.put("ns", FlowReader().collection.getFullName)
options.put("name", "teamCodeIndx")
FlowReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexFqFlowNameIndxForFlow() {

print("createIndexFqFlowNameIndxForFlow ...")
val dbObject = new BasicDBObject()
dbObject.put("fqFlowName", Int.box(1))
val options = new BasicDBObject()
options.put("ns", FlowReader().collection.getFullName)
options.put("name", "fqFlowNameIndx")
FlowReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexDisplayIdIndxForFlow() {

print("createIndexDisplayIdIndxForFlow ...")
val dbObject = new BasicDBObject()
dbObject.put("displayId", Int.box(1))
val options = new BasicDBObject()
options.put("ns", FlowReader().collection.getFullName)
options.put("name", "displayIdIndx")
FlowReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexFlowIdIndxForFlow() {

print("createIndexFlowIdIndxForFlow ...")
val dbObject = new BasicDBObject()
dbObject.put("flowId", Int.box(1))
val options = new BasicDBObject()
options.put("ns", FlowReader().collection.getFullName)
options.put("name", "flowIdIndx")
// Unique, so creation fails if two flows already share a flowId, and later writes with a duplicate
// flowId are rejected. Documents without flowId all index as null, so only one of them is allowed.
options.put("unique", Boolean.box(true))
FlowReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexFlowStateIndxForFlow() {

print("createIndexFlowStateIndxForFlow ...")
val dbObject = new BasicDBObject()
dbObject.put("flowState", Int.box(1))
val options = new BasicDBObject()
options.put("ns", FlowReader().collection.getFullName)
options.put("name", "flowStateIndx")
FlowReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexEndDateIndxForFlow() {

print("createIndexEndDateIndxForFlow ...")
val dbObject = new BasicDBObject()
// Descending key on endDate.
dbObject.put("endDate", Int.box(-1))
val options = new BasicDBObject()
options.put("ns", FlowReader().collection.getFullName)
options.put("name", "endDateIndx")
FlowReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexEndedIndxForFlow() {

print("createIndexEndedIndxForFlow ...")
val dbObject = new BasicDBObject()
dbObject.put("ended", Int.box(1))
val options = new BasicDBObject()
options.put("ns", FlowReader().collection.getFullName)
options.put("name", "endedIndx")
FlowReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexTaskIdIndxForTask() {

print("createIndexTaskIdIndxForTask ...")
val dbObject = new BasicDBObject()
dbObject.put("taskId", Int.box(1))
val options = new BasicDBObject()
options.put("ns", TaskReader().collection.getFullName)
options.put("name", "taskIdIndx")
// Unique taskId, unlike flowId on Task, which carries no unique flag and so allows many tasks per
// flow.
options.put("unique", Boolean.box(true))
TaskReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexCidIndxForTask() {

print("createIndexCidIndxForTask ...")
val dbObject = new BasicDBObject()
dbObject.put("cid", Int.box(1))
val options = new BasicDBObject()
options.put("ns", TaskReader().collection.getFullName)
options.put("name", "cidIndx")
TaskReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexFlowTaskIndxForTask() {

print("createIndexFlowTaskIndxForTask ...")
val dbObject = new BasicDBObject()
// BasicDBObject keeps insertion order, and that order sets the compound key, so this index serves
// queries on fqFlowName alone or on fqFlowName with taskName.
dbObject.put("fqFlowName", Int.box(1))
dbObject.put("taskName", Int.box(1))
val options = new BasicDBObject()
options.put("ns", TaskReader().collection.getFullName)
options.put("name", "flowTaskIndx")
TaskReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexTeamTaskStateIndxForTask() {

print("createIndexTeamTaskStateIndxForTask ...")
val dbObject = new BasicDBObject()
// The key order is teamCode, taskName, taskState, so it serves prefixes such as teamCode alone or
// teamCode with taskName.
dbObject.put("teamCode", Int.box(1))
dbObject.put("taskName", Int.box(1))
dbObject.put("taskState", Int.box(1))
val options = new BasicDBObject()
options.put("ns", TaskReader().collection.getFullName)
options.put("name", "teamTaskStateIndx")
TaskReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexDisplayIdIndxForTask() {

print("createIndexDisplayIdIndxForTask ...")
val dbObject = new BasicDBObject()
dbObject.put("displayId", Int.box(1))
val options = new BasicDBObject()
options.put("ns", TaskReader().collection.getFullName)
options.put("name", "displayIdIndx")
TaskReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexFlowIdIndxForTask() {

print("createIndexFlowIdIndxForTask ...")
val dbObject = new BasicDBObject()
dbObject.put("flowId", Int.box(1))
val options = new BasicDBObject()
options.put("ns", TaskReader().collection.getFullName)
options.put("name", "flowIdIndx")
TaskReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexEndDateIndxForTask() {

print("createIndexEndDateIndxForTask ...")
val dbObject = new BasicDBObject()
dbObject.put("endDate", Int.box(-1))
val options = new BasicDBObject()
options.put("ns", TaskReader().collection.getFullName)
options.put("name", "endDateIndx")
TaskReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexTaskTypeIndxForTask() {

print("createIndexTaskTypeIndxForTask ...")
val dbObject = new BasicDBObject()
dbObject.put("taskType", Int.box(1))
val options = new BasicDBObject()
options.put("ns", TaskReader().collection.getFullName)
options.put("name", "taskTypeIndx")
TaskReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexFlowIdIndxForComment() {

print("createIndexFlowIdIndxForComment ...")
val dbObject = new BasicDBObject()
dbObject.put("flowId", Int.box(1))
val options = new BasicDBObject()
options.put("ns", CommentReader().collection.getFullName)
options.put("name", "flowIdIndx")
CommentReader().collection.createIndex(dbObject, options)
println(" done")

  }
  
    
  def createIndexFlowIdIndxForTag() {

print("createIndexFlowIdIndxForTag ...")
val dbObject = new BasicDBObject()
dbObject.put("flowId", Int.box(1))
val options = new BasicDBObject()
options.put("ns", TagReader().collection.getFullName)
options.put("name", "flowIdIndx")
TagReader().collection.createIndex(dbObject, options)
println(" done")

  }
  

  // Builds the indexes for a single entity. The match is on the exact, case-sensitive entity name,
  // so "Flow" works and "flow" does not.
  def ensureIndices(collectionName: String) {
    collectionName match {
    
case "Flow" => ensureIndicesForFlow()

case "Task" => ensureIndicesForTask()

case "Comment" => ensureIndicesForComment()

case "Tag" => ensureIndicesForTag()

// Any other name throws a RuntimeException through sys.error, with the name in the message.
case _ => sys.error("Not found collection :" + collectionName)
    }
  }

  
  // Same eight Flow index calls, in the same order, as in ensureAllIndices.
  def ensureIndicesForFlow(){
    
createIndexCidIndxForFlow()
createIndexTeamCodeIndxForFlow()
createIndexFqFlowNameIndxForFlow()
createIndexDisplayIdIndxForFlow()
createIndexFlowIdIndxForFlow()
createIndexFlowStateIndxForFlow()
createIndexEndDateIndxForFlow()
createIndexEndedIndxForFlow()
  }
  
  
  // Same eight Task index calls as in ensureAllIndices, starting with the unique taskId index.
  def ensureIndicesForTask(){
    
createIndexTaskIdIndxForTask()
createIndexCidIndxForTask()
createIndexFlowTaskIndxForTask()
createIndexTeamTaskStateIndxForTask()
createIndexDisplayIdIndxForTask()
createIndexFlowIdIndxForTask()
createIndexEndDateIndxForTask()
createIndexTaskTypeIndxForTask()
  }
  
  
  def ensureIndicesForComment(){
    
createIndexFlowIdIndxForComment()
  }
  
  
  def ensureIndicesForTag(){
    
createIndexFlowIdIndxForTag()
  }
  

  // re-saves every row of each collection through its writer
  def syncRows(){
    
// Prints a tuple, shown as (flow,N), where N is the count taken before any rows are rewritten.
println("flow" -> FlowQuery().count)
println(s"syncing now... ${DateTime.now.toString}")
// Documents are read lazily, one at a time, and each one is passed to the Flow writer's save, so
// the writer's processing runs again for every stored row.
FlowQuery().lazyFind.foreach( x => FlowWriter().save(x) )

println("task" -> TaskQuery().count)
println(s"syncing now... ${DateTime.now.toString}")
// Same read-and-save pass for tasks, which starts only after the flow pass has finished.
TaskQuery().lazyFind.foreach( x => TaskWriter().save(x) )

println("comment" -> CommentQuery().count)
println(s"syncing now... ${DateTime.now.toString}")
CommentQuery().lazyFind.foreach( x => CommentWriter().save(x) )

println("tag" -> TagQuery().count)
println(s"syncing now... ${DateTime.now.toString}")
// Tags are processed last, after flows, tasks and comments.
TagQuery().lazyFind.foreach( x => TagWriter().save(x) )
  }
}
