/*
 * Test fixture for the background processor. Consumers runs the real BackgroundProcessorCode
 * handlers but swaps in a TestProcessor, and forwards every publish, subscribe and send call to a
 * TestConsumers instance instead. BackgroundProcessorFixture wraps that in an EventConsumerFixture
 * whose methods return the fixture, so calls can be chained.
 */
package com.quamevex.monitorprocess.processor.background

import akka.actor.{ActorRef, ActorSelection, Cancellable}
import com.iteration3.smile.Message
import com.iteration3.smile.domain.{EventConsumerFixture, EventConsumerFixtureData, MockDataProvider, Processor, TestConsumers, TestProcessor}
import com.quamevex.monitorprocess.message.{CleanUpDb, ResetCounts}

import scala.reflect.ClassTag

object BackgroundProcessorFixture {

  class Consumers extends BackgroundProcessorCode with MockDataProvider {
    override val processor: Processor =
      new TestProcessor("MonitorProcess::Background", "processor-MonitorProcess-BackgroundFixture")(this)
    /**
     * This must stay declared after processor: vals initialise in order, so moving it above would
     * hand TestConsumers a null processor.
     */
    private val test = new TestConsumers(processor)

    def clearMessageFlowList (): Unit = test.clearMessageFlowList
    def clearMessageFlowListFrom (from: String): Unit = test.clearMessageFlowListFrom(from)
    def clearMessageFlowListTo (to: String): Unit = test.clearMessageFlowListTo(to)

    override def mockData: EventConsumerFixtureData = test.mockData

    override def subscribe[T](implicit tag: ClassTag[T]): Unit = test.subscribe[T]

    override def sendToSelf(message: Message, inSeconds: Int, sender: ActorRef): Cancellable =
      test.sendToSelf(message, inSeconds, sender)

    override def publish(message: Message, inSeconds: Int = 0): Cancellable =
      test.publish(message, inSeconds)

    override def sendMessageTo[T <: Processor](message: Message, sender: ActorRef)(implicit tag: ClassTag[T]): Unit =
      // The overloads without inSeconds forward a delay of 0. This one returns Unit, so the result
      // from TestConsumers is dropped.
      test.sendMessageTo[T](message, sender, 0)

    override def sendMessageTo[T <: Processor](message: Message, sender: ActorRef, inSeconds: Int)(implicit tag: ClassTag[T]): Cancellable =
      test.sendMessageTo[T](message, sender, inSeconds)

    override def sendMessageTo(to: ActorRef, message: Any, from: ActorRef): Unit =
      test.sendMessageTo(to, message, from, 0)

    override def sendMessageTo(to: ActorRef, message: Any, from: ActorRef, inSeconds: Int): Cancellable =
      test.sendMessageTo(to, message, from, inSeconds)

    override def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef): Unit =
      test.sendMessageTo(to, message, from, 0)

    override def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef, inSeconds: Int): Cancellable =
      test.sendMessageTo(to, message, from, inSeconds)
  }

}

import BackgroundProcessorFixture._

class BackgroundProcessorFixture extends EventConsumerFixture {
  /**
   * Created with the fixture, so one Consumers instance serves every call on this fixture.
   */
  val consumers = new Consumers()

  /**
   * The typed overloads limit publishing to the two background messages and return the fixture for
   * chaining.
   */
  def publish(message: CleanUpDb.type): BackgroundProcessorFixture = {
    super.publish(message)
    this
  }
  def publish(message: ResetCounts.type): BackgroundProcessorFixture = {
    super.publish(message)
    this
  }

  /**
   * Each clear method first calls the inherited run and only then empties the message flow list,
   * returning this for chaining.
   */
  def clearMessageFlowList (): this.type = {
    run
    consumers.clearMessageFlowList()
    this
  }
  def clearMessageFlowListFromTest (): this.type = {
    run
    // Same as clearMessageFlowListFrom with the fixed name Test.
    consumers.clearMessageFlowListFrom("Test")
    this
  }
  def clearMessageFlowListFrom (from: String): this.type = {
    run
    consumers.clearMessageFlowListFrom(from)
    this
  }
  def clearMessageFlowListTo (to: String): this.type = {
    run
    consumers.clearMessageFlowListTo(to)
    this
  }
}
