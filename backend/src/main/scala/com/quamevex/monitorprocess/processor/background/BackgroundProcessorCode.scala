/*
 * Handles the two background maintenance messages for the monitoring process. A CleanUpDb message
 * runs two database clean-up calls in sequence, and a ResetCounts message unsets one counter on
 * the task summaries the query selects. Any exception is logged with its stack trace and the
 * message is retried until a fixed limit.
 */
package com.quamevex.monitorprocess.processor.background

import akka.actor.ActorRef
import com.iteration3.smile._
import com.iteration3.smile.domain.ProcessorEHStrategy
import com.quamevex.monitormongo.MonitorMongoObject
import com.quamevex.monitormongo.tasksummary.{TaskSummaryQuery, TaskSummaryUpdate, TaskSummaryWriter}
import com.quamevex.monitorprocess.message.{CleanUpDb, ResetCounts}

class BackgroundProcessorCode extends BackgroundProcessor.Consumers {

  override def handleException (message: Message, t: Throwable, retryCount: Int, sender: Option[ActorRef]): ProcessorEHStrategy = {
    appLogger.error(s"Message: ${message} Error: ${t.stackTraceString}")
    // A retryCount of 0, 1 or 2 gives Retry, and at 3 the message is stopped.
    if (retryCount < 3) ProcessorEHStrategy.Retry else ProcessorEHStrategy.Stop
  }

  override def process (message: CleanUpDb.type): Unit = {
    appLogger.info("DB CleanUp initiated.")
    MonitorMongoObject.cleanUpSummaryData(7)
    MonitorMongoObject.removeCompletedFlows(1)
    appLogger.info("DB CleanUp done.")
  }

  override def process (message: ResetCounts.type): Unit = {
    val q = TaskSummaryQuery()
    val u = TaskSummaryUpdate().completedTodayCount.unset
    val writer = TaskSummaryWriter()
    writer.updateMulti(q, u)
  }

}
