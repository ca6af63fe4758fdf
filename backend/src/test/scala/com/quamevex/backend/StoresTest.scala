/*
 * Tests the browser and monitor MongoDB stores against the local server that TestBackEnd starts.
 * It covers which indices each store creates, how syncRows behaves, and how task rows round-trip.
 * Every test begins with both databases dropped. Rows are written through each store's Writer and
 * read back through its Query, then compared with the original for equality. The comparison is for
 * the whole row, so any field that fails to survive storage fails the test.
 */
package com.quamevex.backend

import com.iteration3.smile.{CalendarDate, DateTime}
import com.mongodb.{BasicDBObject, DBCollection, DuplicateKeyException}
import com.quamevex.browsermongo.BrowserMongoMeta
import com.quamevex.browsermongo.{flow => browserFlow, task => browserTask}
import com.quamevex.monitormongo.MonitorMongoMeta
import com.quamevex.monitormongo.{flow => monitorFlow, task => monitorTask}
import com.quamevex.valey.enums.{FlowState, TaskState, TaskType}
import org.bson.types.ObjectId
import org.junit.Assert._
import org.junit.{Before, Test}

import scala.collection.JavaConverters._
import scala.util.Try

class StoresTest {

  /**
   * Runs before every test. The first call also starts the server and the framework through
   * TestBackEnd's lazy port, so no test sees rows left by another.
   */
  @Before def clean(): Unit = TestBackEnd.clean()

  /**
   * Index names come from getIndexInfo. "_id_" is MongoDB's name for the default _id index, so it
   * appears in every expected set.
   */
  private def indexNames(collection: DBCollection) = collection.getIndexInfo.asScala.map(_.get("name")).toSet

  /**
   * A fixed instant and date, rather than the current time, keep each row identical between insert
   * and read-back so equality holds.
   */
  private val time = DateTime(1765000000000L)
  private val date = CalendarDate(new org.joda.time.LocalDate(2026, 12, 14))
  /**
   * A def, not a val, so each use builds a fresh BasicDBObject. The nested document checks that
   * sub-documents survive storage too.
   */
  private def document = new BasicDBObject("amount", 12).append("lines", new BasicDBObject("first", "a"))

  @Test def ensureIndicesCreatesTheNamedIndicesAndTheUniqueFlowId(): Unit = {
    BrowserMongoMeta.ensureAllIndices()
    MonitorMongoMeta.ensureAllIndices()
    // The expected sets are exact, so adding or renaming an index in either meta without updating
    // this test fails it.
    assertEquals(Set("_id_", "cidIndx", "teamCodeIndx", "fqFlowNameIndx", "displayIdIndx", "flowIdIndx", "flowStateIndx",
      "endDateIndx", "endedIndx"), indexNames(browserFlow.FlowReader().collection))
    assertEquals(Set("_id_", "cidIndx", "teamCodeIndx", "displayIdIndx", "flowIdIndx", "flowCreatedDateIndx"),
      indexNames(monitorTask.TaskReader().collection))
    val flowId = new ObjectId
    browserFlow.FlowWriter().insert(browserFlow.FlowRow(flowId = flowId, fqFlowName = "Claims::Claim"))
    // A second flow with an already stored flowId is rejected with DuplicateKeyException, which
    // shows that the flow id index is enforced as unique.
    assertTrue(Try(browserFlow.FlowWriter().insert(browserFlow.FlowRow(flowId = flowId))).failed.get.isInstanceOf[DuplicateKeyException])

    // ensureIndices takes a collection name and matches it case-sensitively: "Flow" and "Tag"
    // succeed, while "flow" and "tag" fail.
    BrowserMongoMeta.ensureIndices("Flow")
    MonitorMongoMeta.ensureIndices("Tag")
    assertTrue(Try(BrowserMongoMeta.ensureIndices("flow")).isFailure)
    assertTrue(Try(MonitorMongoMeta.ensureIndices("tag")).isFailure)
  }

  @Test def syncRowsSavesEveryRowBackUnchangedAndTheCheckersFindNothing(): Unit = {
    val browserRow = browserFlow.FlowRow(_id = new ObjectId, flowId = new ObjectId, fqFlowName = "Claims::Claim", flowState = FlowState.CREATED,
      documentData = document, createdTime = time, createdDate = date, ended = Some(false))
    val monitorRow = monitorFlow.FlowRow(_id = new ObjectId, fqFlowName = "Claims::Claim", flowState = FlowState.RESET, priority = 2)
    browserFlow.FlowWriter().insert(browserRow)
    monitorFlow.FlowWriter().insert(monitorRow)
    // syncRows rewrites stored rows. Finding exactly the one original row afterwards shows that it
    // neither altered nor added any.
    BrowserMongoMeta.syncRows()
    MonitorMongoMeta.syncRows()
    assertEquals(List(browserRow), browserFlow.FlowQuery().find)
    assertEquals(List(monitorRow), monitorFlow.FlowQuery().find)
    // Each checker's check must come back empty, meaning it finds nothing to report after the
    // sync.
    assertTrue(BrowserMongoMeta.collectionCheckerMap.values.forall(_.check.isEmpty))
    assertTrue(MonitorMongoMeta.collectionCheckerMap.values.forall(_.check.isEmpty))
  }

  @Test def browserTaskRowGoesThroughItsWriterAndComesBackEqual(): Unit = {
    // The arguments are positional, so their order must match the TaskRow constructor. Optional
    // fields are filled with Some so that they are covered by the round trip.
    val row = browserTask.TaskRow(new ObjectId, new ObjectId, "Claims::Claim", "T1", FlowState.CREATED, "c-1", "D-1", new ObjectId,
      "Review", TaskType.Human, document, Some(document), TaskState.ALLOCATED, Some("ann"), date, time, Some(time), Some(time),
      Some(time), Some(date))
    browserTask.TaskWriter().insert(row)
    assertEquals(Some(row), browserTask.TaskQuery().taskState.is(TaskState.ALLOCATED).createdDate.is(date).findOne)
    // flowName is not passed in: it comes out as "Claim" from the fqFlowName "Claims::Claim".
    assertEquals("Claim", browserTask.TaskQuery.findById(row._id).get.flowName)
  }

  @Test def monitorTaskRowGoesThroughItsWriterAndComesBackEqual(): Unit = {
    val row = monitorTask.TaskRow(new ObjectId, "Review", TaskType.System, "c-1", "D-1", new ObjectId, "Claims::Claim", "T1", document,
      Some(document), TaskState.STARTED, Some("ann"), date, date, time, Some(time), Some(time), Some(time), Some(date), Some(time), time,
      3, Some(new ObjectId))
    monitorTask.TaskWriter().insert(row)
    assertEquals(Some(row), monitorTask.TaskQuery().taskType.is(TaskType.System).priority.is(3).findOne())
    // A freshly made ObjectId matches no stored flow, so findOne gives None.
    assertEquals(None, monitorTask.TaskQuery().flowId.is(new ObjectId).findOne())
  }
}
