/*
 * Supplies the monitor projector group's hooks: no event is ever reported as already projected, so
 * each one is handled. Any exception during handling prints its stack trace and returns a
 * StopNowStartLater strategy built with 300.
 */
package com.quamevex.monitorquery.projector.monitor

import com.iteration3.smile.stream.DownstreamEHStrategy
import com.iteration3.smile.stream.DownstreamEHStrategy.StopNowStartLater
import com.iteration3.smile.stream.EventContext
import com.quamevex.valeystream.stream.ValeyStreamEvent

object MonitorProjectorCode extends MonitorProjector.Group {


  override def alreadyProjected(context: EventContext): Boolean = {
    // Events are never treated as already projected
    false
  }

  override def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): DownstreamEHStrategy = {
    throwable.printStackTrace()
    new StopNowStartLater(300)
  }

}
