// Stand-in for the framework "Smile" (processors): a processor, its consumers with their ways of
// sending messages, and the test support that runs consumers without actors.
package com.iteration3.smile.domain

import akka.actor.{ActorContext, ActorRef, ActorSelection, Cancellable}
import com.iteration3.Smile
import com.iteration3.smile.Message

import scala.collection.mutable.ListBuffer
import scala.concurrent.duration._
import scala.reflect.ClassTag

trait Processor {
  def fqName: String
  val isDurable: Boolean = true
  def actorName: String
  def actorRef: ActorRef
  def restart(): Unit
  def stop(): Unit
}

sealed trait ProcessorEHStrategy

object ProcessorEHStrategy {
  case object Retry extends ProcessorEHStrategy
  case object Restart extends ProcessorEHStrategy
  case object RestartRetry extends ProcessorEHStrategy
  case object Stop extends ProcessorEHStrategy
  case object Ignore extends ProcessorEHStrategy
}

/** A processor's message handlers, run by its actor; the context is that actor's. */
trait EventConsumers {
  def context: ActorContext
  def processor: Processor
  def consumeGeneric(message: Message, sender: Option[ActorRef]): Unit

  private def later(inSeconds: Int)(f: => Unit): Cancellable =
    context.system.scheduler.scheduleOnce(inSeconds.seconds)(f)(context.dispatcher)

  def subscribe[T](implicit tag: ClassTag[T]): Unit = context.system.eventStream.subscribe(context.self, tag.runtimeClass)
  def sendToSelf(message: Message, inSeconds: Int, sender: ActorRef): Cancellable = later(inSeconds)(context.self.tell(message, sender))
  def publish(message: Message, inSeconds: Int = 0): Cancellable = later(inSeconds)(context.system.eventStream.publish(message))
  def sendMessageTo[T <: Processor](message: Message, sender: ActorRef)(implicit tag: ClassTag[T]): Unit =
    Smile.grab[T].actorRef.tell(message, sender)
  def sendMessageTo[T <: Processor](message: Message, sender: ActorRef, inSeconds: Int)(implicit tag: ClassTag[T]): Cancellable =
    later(inSeconds)(sendMessageTo[T](message, sender))
  def sendMessageTo(to: ActorRef, message: Any, from: ActorRef): Unit = to.tell(message, from)
  def sendMessageTo(to: ActorRef, message: Any, from: ActorRef, inSeconds: Int): Cancellable = later(inSeconds)(to.tell(message, from))
  def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef): Unit = to.tell(message, from)
  def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef, inSeconds: Int): Cancellable = later(inSeconds)(to.tell(message, from))
}

/** A message that went, or was sent, from one actor name to another. */
case class MessageFlow(from: String, to: String, message: Any)

case class EventConsumerFixtureData(messageFlowList: List[MessageFlow])

trait MockDataProvider {
  def mockData: EventConsumerFixtureData
}

/** A processor without an actor, for consumers run by a fixture (typed AnyRef in the curried form,
  * so that the two forms differ once erased). */
class TestProcessor(val fqName: String, val actorName: String)(consumers: AnyRef) extends Processor {
  def this(fqName: String, actorName: String, consumers: EventConsumers) = this(fqName, actorName)(consumers)
  private[domain] val messageFlowList = ListBuffer[MessageFlow]()
  def actorRef: ActorRef = ActorRef.noSender
  def restart(): Unit = ()
  def stop(): Unit = ()
}

/** Records, instead of sending, what consumers run by a fixture send; the flows stay with the processor. */
class TestConsumers(processor: Processor) {
  private val flows = processor.asInstanceOf[TestProcessor].messageFlowList

  private def record(to: String, message: Any, from: String = processor.actorName): Cancellable = {
    flows += MessageFlow(from, to, message)
    Cancellable.alreadyCancelled
  }

  def clearMessageFlowList(): Unit = flows.clear()
  def clearMessageFlowListFrom(from: String): Unit = flows --= flows.filter(_.from == from)
  def clearMessageFlowListTo(to: String): Unit = flows --= flows.filter(_.to == to)
  def mockData: EventConsumerFixtureData = EventConsumerFixtureData(flows.toList)

  def subscribe[T](implicit tag: ClassTag[T]): Unit = ()
  def sendToSelf(message: Message, inSeconds: Int, sender: ActorRef): Cancellable = record(processor.actorName, message)
  def publish(message: Message, inSeconds: Int): Cancellable = record("EventStream", message)
  def sendMessageTo[T <: Processor](message: Message, sender: ActorRef, inSeconds: Int)(implicit tag: ClassTag[T]): Cancellable =
    record(tag.runtimeClass.getSimpleName, message)
  def sendMessageTo(to: ActorRef, message: Any, from: ActorRef, inSeconds: Int): Cancellable = record(to.path.name, message)
  def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef, inSeconds: Int): Cancellable = record(to.pathString, message)
}

/** Hands what the test publishes to the consumers when run, recording each as a flow from "Test". */
abstract class EventConsumerFixture {
  val consumers: EventConsumers
  private val published = ListBuffer[Message]()

  def publish(message: Message): EventConsumerFixture = {
    published += message
    this
  }

  def run(): Unit = {
    val processor = consumers.processor.asInstanceOf[TestProcessor]
    published.foreach { message =>
      processor.messageFlowList += MessageFlow("Test", processor.actorName, message)
      consumers.consumeGeneric(message, None)
    }
    published.clear()
  }
}
