// Stand-in for the framework "Smile" (event streams): an in-memory, append-only log per stream
// writer, and what a handler of its events is given.
package com.iteration3.smile.stream

import com.iteration3.Smile
import com.iteration3.smile.DateTime
import com.iteration3.smile.actor.SmileActorController

import scala.collection.mutable.ArrayBuffer

trait Event {
  /** The concrete event; events are kept as themselves. */
  def resolve: Event = this
}

/** An event's position in its stream (from 1) and the time it was appended. */
class EventContext(val position: Int, val timestamp: DateTime, val extra: Option[Any])

trait StreamHandler {
  /** True when the event is done with and the stream may move on. */
  def handleGeneric(event: Event, context: EventContext, actorController: SmileActorController): Boolean
}

sealed trait DownstreamEHStrategy

object DownstreamEHStrategy {
  case object Continue extends DownstreamEHStrategy
  case object Retry extends DownstreamEHStrategy
  case object Stop extends DownstreamEHStrategy
  case class StopNowStartLater(inSec: Int) extends DownstreamEHStrategy
}

trait StreamWriter {

  /** Published on the actor system's event stream after each append. */
  def appendIndicator: AnyRef

  private val log = ArrayBuffer[(Event, EventContext)]()

  /** Stores the event, publishes it, then publishes the append indicator; gives its position. */
  def append(event: Event): Int = {
    val position = synchronized {
      log += (event -> new EventContext(log.size + 1, DateTime.now, None))
      log.size
    }
    Smile.actorSystem.akkaActorSystem.eventStream.publish(event)
    Smile.actorSystem.akkaActorSystem.eventStream.publish(appendIndicator)
    position
  }

  def eventsAfter(position: Int): List[(Event, EventContext)] = synchronized(log.drop(position).toList)
}
