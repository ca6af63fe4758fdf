/*
 * Provides a test harness for the mail-support processing code. The fixture publishes the various
 * task and flow exception messages. The companion's Consumers mixes the real processor code with a
 * test processor, and routes its subscribe, publish, self-send and send operations to a
 * TestConsumers instance built from that processor. Publish overloads return the fixture so calls
 * can be chained. Each clear method first calls run and then wipes the recorded message flow, so
 * later assertions see only what follows.
 */
package com.quamevex.monitorprocess.processor.mailsupport

import akka.actor._
import com.iteration3.smile.domain._
import com.iteration3.smile._
import com.quamevex.valeystream.stream._
import scala.reflect.ClassTag

/**
 * Wraps EventConsumerFixture with overloads typed to the mail-support exception messages and with
 * clear methods that return this fixture.
 */
class MailSupportProcessorFixture extends EventConsumerFixture {

  // Consumers
  override val consumers = new MailSupportProcessorFixture.Consumers()

  // Typed publish overloads returning this fixture
  def publish(message: TaskExecutionException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  /**
   * Like the overload above it, this narrows the base publish result with a cast so a chain keeps
   * access to the clear methods; the cast fails at runtime if the base returns something other
   * than a MailSupportProcessorFixture.
   */
  def publish(message: TaskExitCheckException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: TaskMapException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: TaskReduceException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: FlowExitCheckException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: FlowConnectorException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: FlowListenerExceptionOccurred): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: FlowTaskInputCreationException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: FlowGenericException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: TaskGenericException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: TaskCreationException): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: TaskListenerExceptionOccurred): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: FlowTimeoutExceptionOccurred): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]
  def publish(message: TaskTimeoutExceptionOccurred): MailSupportProcessorFixture = super.publish(message).asInstanceOf[MailSupportProcessorFixture]

  // Run the fixture, then clear the recorded message flow
  def clearMessageFlowList(): this.type = { run; consumers.clearMessageFlowList(); this }
  /**
   * A shortcut for clearMessageFlowListFrom with the source "Test".
   */
  def clearMessageFlowListFromTest(): this.type = { run; consumers.clearMessageFlowListFrom("Test"); this }
  def clearMessageFlowListFrom(from: String): this.type = { run; consumers.clearMessageFlowListFrom(from); this }
  /**
   * Returning this.type rather than the class type keeps chaining typed to a subclass when one is
   * used.
   */
  def clearMessageFlowListTo(to: String): this.type = { run; consumers.clearMessageFlowListTo(to); this }
}

/**
 * Holds the Consumers class that the fixture installs as its consumers.
 */
object MailSupportProcessorFixture {

  /**
   * The processor val is declared before test because TestConsumers is built from it, and vals
   * initialise in declaration order.
   */
  class Consumers extends MailSupportProcessorCode with MockDataProvider {

    // The test processor
    override val processor: Processor = new TestProcessor("MonitorProcess::MailSupport", "processor-MonitorProcess-MailSupportFixture", this)

    // The test that we delegate to
    private val test = new TestConsumers(processor)

    // Delegated methods

    def clearMessageFlowList() {
      // The trailing () discards whatever the delegate returns, so each clear method yields Unit.
      test.clearMessageFlowList
      ()
    }
    def clearMessageFlowListFrom(from: String) {
      test.clearMessageFlowListFrom(from)
      ()
    }
    def clearMessageFlowListTo(to: String) {
      test.clearMessageFlowListTo(to)
      ()
    }

    // Mock Data Generators
    override def mockData: EventConsumerFixtureData = test.mockData

    // Actor
    override def subscribe[T](implicit tag: ClassTag[T]): Unit = test.subscribe[T]
    /**
     * Scheduling to self is delegated with the caller's delay and sender unchanged.
     */
    override def sendToSelf(message: Message, inSeconds: Int, sender: ActorRef) = test.sendToSelf(message, inSeconds, sender)
    /**
     * The default inSeconds of 0 lets callers publish without giving a delay.
     */
    override def publish(message: Message, inSeconds: Int = 0) = test.publish(message, inSeconds)

    // Send
    override def sendMessageTo[T <: Processor](message: Message, sender: ActorRef)(implicit tag: ClassTag[T]): Unit = test.sendMessageTo[T](message, sender, 0)
    /**
     * Overloads without inSeconds forward a delay of 0, and the ones with it pass the caller's
     * value through; the target may be a processor type, an actor reference or an actor selection.
     */
    override def sendMessageTo[T <: Processor](message: Message, sender: ActorRef, inSeconds: Int)(implicit tag: ClassTag[T]) = test.sendMessageTo[T](message, sender, inSeconds)
    override def sendMessageTo(to: ActorRef, message: Any, from: ActorRef): Unit = test.sendMessageTo(to, message, from, 0)
    override def sendMessageTo(to: ActorRef, message: Any, from: ActorRef, inSeconds: Int) = test.sendMessageTo(to, message, from, inSeconds)
    override def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef): Unit = test.sendMessageTo(to, message, from, 0)
    override def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef, inSeconds: Int) = test.sendMessageTo(to, message, from, inSeconds)
  }
}
