/*
 * Runs an actor that subscribes to fourteen flow and task exception event types on the Akka event
 * stream and hands each received message to a Consumers implementation. MailSupportProcessor owns
 * the actor's lifecycle: start creates and subscribes the actor once, and stop unsubscribes it,
 * waits for a graceful stop and clears the reference. The actor passes each Message to
 * consumeGeneric, which dispatches by runtime type to an abstract process overload. When
 * processing throws, consumeGeneric asks handleException for a strategy. Consumers only gets the
 * actor context in preStart, so context cannot be read before the actor has started.
 */
package com.quamevex.monitorprocess.processor.mailsupport

import akka.actor.{Actor, ActorContext, ActorRef, Props}
import com.iteration3.Smile
import com.iteration3.smile.domain.{EventConsumers, Processor}
import com.iteration3.smile.{Message, PrivateMessage, appLogger, domain}
import com.iteration3.smile.actor.ActorDiagnostics
import com.iteration3.smile.flow.DoTask
import com.quamevex.monitorprocess.MonitorProcessObject
import com.quamevex.valeystream.stream._
import akka.pattern.{gracefulStop => stopActor}

import java.util.concurrent.TimeoutException
import scala.concurrent.{Await, Future}
import scala.concurrent.duration._
import java.util.concurrent.atomic.AtomicBoolean
import scala.util.{Failure, Success, Try}

object  MailSupportProcessor {

  val actorName = "processor-MonitorProcess-MailSupport"
  val fqName = "MonitorProcess::MailSupport"

  /**
   * Read from config on first use, defaulting to 3. With 3, a message that keeps failing under
   * Retry is handled four times, and handleException sees retry counts 0, 1, 2 and 3.
   */
  lazy val MAX_RETRY_COUNT: Int = MonitorProcessObject.conf.getInt("processor.MailSupport.maxRetryCount").getOrElse(3)

  trait Consumers extends EventConsumers {

    import domain.ProcessorEHStrategy

    /**
     * Stays null until the actor calls preStart(context), so context throws before that point.
     */
    private var _theContext : ActorContext = _

    //hide the akka context
    def context: ActorContext = Option(_theContext).getOrElse(sys.error(s"processor ${processor.fqName} is not started or super prestart is not called while overriding prestart"))

    //hide akka preStart
    final def preStart(context: ActorContext): Unit = {
      // Set before the overridable preStart runs, so overrides can already use context.
      this._theContext = context

      preStart()
    }

    def preStart() : Unit = {}

    /**
     * stop cleanup *
     */
    def postStop() : Unit = {}

    /**
     * Resolved on every call, and used by the restart and stop strategies in consumeGeneric.
     */
    def processor: Processor = Smile.grab[MailSupportProcessor]

    /**
     * The -1 marks a first attempt, so the first failure reports retry count 0.
     */
    def consumeGeneric(message: Message, sender:Option[ActorRef]) : Unit = consumeGeneric(message, -1, sender)

    /**
     * The exception handling routine for this processor
     * @param message - the message being handled when the exception was thrown
     * @param t - the throwable
     * @param retryCount - the retry count, -1 means no retry attempted yet
     * @return - the strategy on how to handle the exception. See ProcessorEHStrategy
     */
    def handleException(message: Message, t : Throwable, retryCount: Int, sender:Option[ActorRef]) : ProcessorEHStrategy

    /**
     * The exception that needs to be passed back to the client
     * @param message - the message that was being handled when the exception was thrown
     * @param t - the Throwable
     * @return
     */
    def clientException(message: Message, t : Throwable) : Throwable = t

    /**
     * the generic message handler *
     * This function calls the appropriate method based on the message type
     * @param message - the message to handle
     * @param retryCount - the retry count, -1 means no retry attempted yet
     */
    def consumeGeneric(message: Message, retryCount : Int, sender: Option[ActorRef]) : Unit = {
      // Exceptions thrown by any process overload are caught here. A Message that matches none of
      // the types falls to the wildcard and is dropped without error.
      Try {
        message match {
                case c: TaskExecutionException => process(c)
                case c: TaskExitCheckException => process(c)
                case c: TaskMapException => process(c)
                case c: TaskReduceException => process(c)
                case c: FlowExitCheckException => process(c)
                case c: FlowConnectorException => process(c)
                case c: FlowListenerExceptionOccurred => process(c)
                case c: FlowTaskInputCreationException => process(c)
                case c: FlowGenericException => process(c)
                case c: TaskGenericException => process(c)
                case c: TaskCreationException => process(c)
                case c: TaskListenerExceptionOccurred => process(c)
                case c: FlowTimeoutExceptionOccurred => process(c)
                case c: TaskTimeoutExceptionOccurred => process(c)

          case _ =>
        }

      } match {
        case Success(_) =>
        case Failure(ex) =>
          // The count is raised before handleException sees it, so the limit check and the
          // recursive call use the same value.
          val rc = retryCount + 1
          handleException(message, ex, rc, sender) match {
            case ProcessorEHStrategy.Retry =>
              // Retries run synchronously in the same actor message, and stop once rc reaches
              // MAX_RETRY_COUNT.
              if (rc < MAX_RETRY_COUNT) consumeGeneric(message, rc, sender)
            case ProcessorEHStrategy.Restart =>
              // Run in a Future rather than inline. restart calls stop, which awaits this same
              // actor's termination, and that cannot finish while the actor is still inside this
              // handler.
              Future(processor.restart())(context.dispatcher)
            case ProcessorEHStrategy.RestartRetry =>
              Future(processor.restart())(context.dispatcher)
              // The restart Future is not awaited, so this retry may run before or during the
              // restart.
              if (rc < MAX_RETRY_COUNT) consumeGeneric(message, rc, sender)
            case ProcessorEHStrategy.Stop =>
              Future(processor.stop())(context.dispatcher)
            // The failure is dropped with no retry or log.
            case ProcessorEHStrategy.Ignore =>
          }
      }

    }

            // Implementers supply one handler per subscribed event type, and consumeGeneric calls
            // the one matching the message's runtime class.
            def process(event: TaskExecutionException) : Unit
            def process(event: TaskExitCheckException) : Unit
            def process(event: TaskMapException) : Unit
            def process(event: TaskReduceException) : Unit
            def process(event: FlowExitCheckException) : Unit
            def process(event: FlowConnectorException) : Unit
            def process(event: FlowListenerExceptionOccurred) : Unit
            def process(event: FlowTaskInputCreationException) : Unit
            def process(event: FlowGenericException) : Unit
            def process(event: TaskGenericException) : Unit
            def process(event: TaskCreationException) : Unit
            def process(event: TaskListenerExceptionOccurred) : Unit
            def process(event: FlowTimeoutExceptionOccurred) : Unit
            def process(event: TaskTimeoutExceptionOccurred) : Unit

  }

}

class MailSupportProcessor extends Processor {

  val fqName: String = MailSupportProcessor.fqName

  override val isDurable: Boolean = false

  /**
   * Holds the same fourteen classes that defaultEventProcessing subscribes and consumeGeneric
   * dispatches. Adding an event type means updating all three.
   */
  val subscribeEventClassList = List(

              classOf[TaskExecutionException],
              classOf[TaskExitCheckException],
              classOf[TaskMapException],
              classOf[TaskReduceException],
              classOf[FlowExitCheckException],
              classOf[FlowConnectorException],
              classOf[FlowListenerExceptionOccurred],
              classOf[FlowTaskInputCreationException],
              classOf[FlowGenericException],
              classOf[TaskGenericException],
              classOf[TaskCreationException],
              classOf[TaskListenerExceptionOccurred],
              classOf[FlowTimeoutExceptionOccurred],
              classOf[TaskTimeoutExceptionOccurred])

  /**
   * When the key is absent, this defaults to true.
   */
  val shouldRun: Boolean = MonitorProcessObject.conf.getBoolean("processor.MailSupport.run").getOrElse(true)

  val actorName: String = MailSupportProcessor.actorName

  /**
   * Throws while the processor is not started, including after stop has cleared _actor.
   */
  def actorRef: ActorRef = Option(_actor).getOrElse(sys.error(s"processor $fqName not in STARTED state!"))

  private var _actor : ActorRef = null

  /**
   * Guards start and stop so that each transition is performed by exactly one caller.
   */
  private val started = new AtomicBoolean(false)
  def isStarted : Boolean = started.get()

  /**
   * stop blocks for up to 30 seconds waiting for the old actor before start creates a new one
   * under the same name.
   */
  def restart() : Unit = {
    stop()
    start()
  }

  def start() : ActorRef = {

    //ensures that the processor is only started once
    val startedNow = started.compareAndSet(false, true)
    // Only the caller that flips the flag from false to true creates the actor. Later calls just
    // return the current reference.
    if (startedNow) {

      this._actor = Smile.actorSystem.createRootActorUnmanaged(MailSupportActorConfig.dressUp(Props[MailSupportProcessorActor]()), actorName)
      appLogger.info("processor MonitorProcess::MailSupport started ...")

      // Must follow the assignment of _actor, because the subscriptions go through actorRef.
      defaultEventProcessing()

    }

    actorRef
  }

  private def defaultEventProcessing(): Unit = {

    //subscribe to the default events

          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[TaskExecutionException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[TaskExitCheckException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[TaskMapException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[TaskReduceException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[FlowExitCheckException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[FlowConnectorException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[FlowListenerExceptionOccurred])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[FlowTaskInputCreationException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[FlowGenericException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[TaskGenericException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[TaskCreationException])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[TaskListenerExceptionOccurred])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[FlowTimeoutExceptionOccurred])
          Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, classOf[TaskTimeoutExceptionOccurred])

  }

  /**
   * Uses a 30-second timeout by default.
   */
  def stop() : Unit = stop(30)
  def stop(waitForSec : Int) : Unit = {

    // If the processor is not started, this is a no-op. Of several concurrent callers, only one
    // performs the shutdown.
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {

      // Unsubscribing first stops new events arriving during shutdown. It has to happen while
      // _actor is still set, since actorRef throws once _actor is null.
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actorRef)

      try {
        // Waits up to waitForSec for termination. If the wait runs out, Await throws
        // TimeoutException, which is logged as a warning instead of being raised.
        Await.ready(stopActor(_actor, waitForSec.seconds), waitForSec.seconds)
        appLogger.info("processor MonitorProcess::MailSupport stopped ...")
      } catch {
        case ex: TimeoutException => appLogger.warn("processor MonitorProcess::MailSupport did not have a graceful stop!")
      }

      // Cleared whether or not the stop was graceful, so actorRef fails until the next start.
      _actor = null
    }

  }

}

/**
 * This is the actor class that start instantiates, with ActorDiagnostics mixed into the plain
 * forwarding actor.
 */
class MailSupportProcessorActor extends JustMailSupportProcessorActor with ActorDiagnostics

class JustMailSupportProcessorActor extends Actor {
  import MailSupportProcessor.Consumers
  /**
   * Looked up once, when the actor is constructed, and reused for every message.
   */
  private val consumers = Smile.grab[Consumers]
  override def receive: Receive = {
    // PrivateMessage and DoTask keep the sender so a handler can reply. Other Messages get None.
    // Anything that is not a Message is unhandled by receive.
    case pm:PrivateMessage => consumers.consumeGeneric(pm, -1, Some(sender))
    case dt:DoTask => consumers.consumeGeneric(dt, -1, Some(sender))
    case msg:Message => consumers.consumeGeneric(msg, -1, None)
  }

  /**
   * Hands the context to Consumers before any message is processed.
   */
  override def preStart(): Unit = consumers.preStart(context)

  override def postStop(): Unit = consumers.postStop()
}
