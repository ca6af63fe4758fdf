package com.quamevex.monitorprocess.processor.background

import akka.actor.{Actor, ActorContext, ActorRef, Props}
import com.iteration3.Smile
import com.iteration3.smile.domain.{EventConsumers, Processor}
import com.iteration3.smile.{Message, PrivateMessage, appLogger, domain}
import com.iteration3.smile.actor.ActorDiagnostics
import com.iteration3.smile.flow.DoTask
import com.quamevex.monitorprocess.MonitorProcessObject
import com.quamevex.monitorprocess.message.{CleanUpDb, ResetCounts}
import akka.pattern.{gracefulStop => stopActor}

import java.util.concurrent.TimeoutException
import scala.concurrent.{Await, Future}
import scala.concurrent.duration._
import java.util.concurrent.atomic.AtomicBoolean
import scala.util.{Failure, Success, Try}

object BackgroundProcessor {

  val actorName = "processor-MonitorProcess-Background"
  val fqName = "MonitorProcess::Background"

  /**
   * Read once, on first use. Defaults to 3 when the key is absent.
   */
  lazy val MAX_RETRY_COUNT: Int = MonitorProcessObject.conf.getInt("processor.Background.maxRetryCount").getOrElse(3)

  trait Consumers extends EventConsumers {

    import domain.ProcessorEHStrategy

    private var _theContext : ActorContext = _

    //hide the akka context
    def context: ActorContext = Option(_theContext).getOrElse(sys.error(s"processor ${processor.fqName} is not started or super prestart is not called while overriding prestart"))

    //hide akka preStart
    final def preStart(context: ActorContext): Unit = {
      this._theContext = context

      preStart()
    }

    def preStart() : Unit = {}

    /**
     * stop cleanup *
     */
    def postStop() : Unit = {}

    def processor: Processor = Smile.grab[BackgroundProcessor]

    /**
     * Starts at -1, meaning no retry has been attempted yet.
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
     */
    def clientException(message: Message, t : Throwable) : Throwable = t

    /**
     * the generic message handler *
     * This function calls the appropriate method based on the message type
     * @param message - the message to handle
     * @param retryCount - the retry count, -1 means no retry attempted yet
     */
    def consumeGeneric(message: Message, retryCount : Int, sender: Option[ActorRef]) : Unit = {
      Try {
        message match {
          case CleanUpDb => process(CleanUpDb)
          case ResetCounts => process(ResetCounts)

          // Other messages succeed without any handling.
          case _ =>
        }

      } match {
        case Success(_) =>
        case Failure(ex) =>
          val rc = retryCount + 1
          handleException(message, ex, rc, sender) match {
            case ProcessorEHStrategy.Retry =>
              if (rc < MAX_RETRY_COUNT) consumeGeneric(message, rc, sender)
            case ProcessorEHStrategy.Restart =>
              Future(processor.restart())(context.dispatcher)
            case ProcessorEHStrategy.RestartRetry =>
              Future(processor.restart())(context.dispatcher)
              if (rc < MAX_RETRY_COUNT) consumeGeneric(message, rc, sender)
            case ProcessorEHStrategy.Stop =>
              Future(processor.stop())(context.dispatcher)
            case ProcessorEHStrategy.Ignore =>
          }
      }

    }

    def process(message: CleanUpDb.type) : Unit
    def process(message: ResetCounts.type) : Unit

  }

}

class BackgroundProcessor extends Processor {

  val fqName: String = BackgroundProcessor.fqName

  override val isDurable: Boolean = false

  val subscribeEventClassList = List(CleanUpDb.getClass, ResetCounts.getClass)

  /**
   * Defaults to true when the key is absent.
   */
  val shouldRun: Boolean = MonitorProcessObject.conf.getBoolean("processor.Background.run").getOrElse(true)

  val actorName: String = BackgroundProcessor.actorName

  /**
   * Throws when not started, including after stop has cleared _actor.
   */
  def actorRef: ActorRef = Option(_actor).getOrElse(sys.error(s"processor $fqName not in STARTED state!"))

  private var _actor : ActorRef = null

  private val started = new AtomicBoolean(false)
  def isStarted : Boolean = started.get()

  def restart() : Unit = {
    stop()
    start()
  }

  def start() : ActorRef = {

    //ensures that the processor is only started once
    val startedNow = started.compareAndSet(false, true)
    if (startedNow) {

      this._actor = Smile.actorSystem.createRootActorUnmanaged(BackgroundActorConfig.dressUp(Props[BackgroundProcessorActor]()), actorName)
      appLogger.info("processor MonitorProcess::Background started ...")

      // Must run after _actor is set, since each subscription goes through actorRef.
      subscribeEventClassList.foreach(Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actorRef, _))
    }

    actorRef
  }

  def stop() : Unit = stop(30)
  def stop(waitForSec : Int) : Unit = {

    // Only the caller that flips true to false does the teardown, so a repeated stop does nothing.
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {

      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actorRef)

      try {
        Await.ready(stopActor(_actor, waitForSec.seconds), waitForSec.seconds)
        appLogger.info("processor MonitorProcess::Background stopped ...")
      } catch {
        case ex: TimeoutException => appLogger.warn("processor MonitorProcess::Background did not have a graceful stop!")
      }

      _actor = null
    }

  }

}

class BackgroundProcessorActor extends JustBackgroundProcessorActor with ActorDiagnostics

class JustBackgroundProcessorActor extends Actor {
  import BackgroundProcessor.Consumers
  private val consumers = Smile.grab[Consumers]
  override def receive: Receive = {
    // PrivateMessage and DoTask keep their sender; plain messages get None.
    case pm:PrivateMessage => consumers.consumeGeneric(pm, -1, Some(sender))
    case dt:DoTask => consumers.consumeGeneric(dt, -1, Some(sender))
    case msg:Message => consumers.consumeGeneric(msg, -1, None)
  }

  override def preStart(): Unit = consumers.preStart(context)

  override def postStop(): Unit = consumers.postStop()
}
