/*
 * Test fixture that feeds events straight into MonitorProjectorHandler in argument order, without
 * any stream, so projection results can be checked.
 */
package com.quamevex.monitorquery.projector.monitor

import com.iteration3.smile.{DateTime, actor}
import com.iteration3.smile.stream.{Event, EventContext}
import com.iteration3.smile.test.ProjectionFixture

class MonitorProjectorFixture extends ProjectionFixture {
  val handler: MonitorProjectorHandler.type = MonitorProjectorHandler

  def fire(events: Event*): Unit = {
    // Since we're simulating, we can assign every event the same timestamp
    val timestamp = DateTime.now

    events.zipWithIndex.foreach { case (event, index) =>
      // The context's first value is index + 1, so the third event fired gets 3; every event
      // shares the one timestamp taken above.
      handler.handleGeneric(event.resolve, new EventContext(index + 1, timestamp, None), actor.SmileActorController.NoController)
    }
  }
}
