// Stand-in for the framework "Smile" (projections): a projector's state and the actor that runs
// its rounds over the stream.
package com.iteration3.smile.query

import akka.actor.{Actor, Cancellable}
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.stream.{StreamHandler, StreamWriter}

import scala.concurrent.duration._

trait Projector {
  def handler: StreamHandler
  def dependentEventNames: List[String]
  def streamWriter: StreamWriter
  def stateReader: StateReader[ProjectorState]
}

trait ProjectorInvariant

trait QueryMetaData

case object Repeat

/** Polling between min and max interval (ms, growing by step while idle), the most events per
  * round, and the position of the last event done with. */
case class ProjectorState(autoUpdateMinInterval: Long, autoUpdateMaxInterval: Long, autoUpdateStepInterval: Long,
                          autoUpdateReplayMax: Int, position: Int = 0)

trait StateReader[S] {
  def state: S
}

abstract class StateHolder[S] {
  def initState: S
  private var current: Option[S] = None
  def state: S = synchronized { if (current.isEmpty) current = Some(initState); current.get }
  def state_=(s: S): Unit = synchronized { current = Some(s) }
}

/** Runs rounds: takes the stream's events after the last position that the projector depends
  * on, and moves on only while the handler says done. A timer round polls again later. */
abstract class ProjectorActor extends Actor {
  def stateHolder: StateHolder[ProjectorState]
  def projector: Projector

  @volatile private var halted = false
  private var interval = 0L
  private var next: Option[Cancellable] = None

  private val controller = new SmileActorController {
    def stop(): Unit = halted = true
    def start(): Unit = { halted = false; self ! Repeat }
  }

  override def preStart(): Unit = self ! Repeat

  override def postStop(): Unit = next.foreach(_.cancel())

  protected def oneRound(timer: Boolean): Unit = {
    val state = stateHolder.state
    val pending = projector.streamWriter.eventsAfter(state.position).take(state.autoUpdateReplayMax)
    val done = pending.takeWhile { case (event, context) =>
      !halted && (!projector.dependentEventNames.contains(event.getClass.getSimpleName) ||
        projector.handler.handleGeneric(event, context, controller))
    }
    done.lastOption.foreach { case (_, context) => stateHolder.state = state.copy(position = context.position) }
    if (timer) {
      interval = if (done.nonEmpty) state.autoUpdateMinInterval
        else math.min(math.max(interval + state.autoUpdateStepInterval, state.autoUpdateMinInterval), state.autoUpdateMaxInterval)
      next.foreach(_.cancel())
      next = Some(context.system.scheduler.scheduleOnce(interval.millis, self, Repeat)(context.dispatcher))
    }
  }
}
