/*
 * Builds a read-model projection over a stream of flow and task events, run by three projectors
 * that share one handler. In BrowserProjector.Handler, handleGeneric matches an event by its
 * concrete type and skips it when alreadyProjected reports its context as done. Otherwise it calls
 * the matching project overload, which BrowserProjectorHandler forwards to
 * FlowBrowserProjectorCode or TaskBrowserProjectorCode. A throw during that step goes to
 * handleException, whose DownstreamEHStrategy decides the Boolean result and whether the actor is
 * stopped or restarted later. Each projector class (full view, flow view, task view) guards an
 * actor reference with an AtomicBoolean, creating the actor in start and stopping it in stop. That
 * actor runs a round on Repeat, or on a stream append indicator when pushes are accepted, using
 * intervals its state holder reads from configuration with defaults.
 */
package com.quamevex.browserquery.projector.browser

import akka.actor.Props
import akka.pattern.gracefulStop
import com.iteration3.Smile
import com.iteration3.smile.query._
import com.iteration3.smile.stream._
import com.quamevex.browserquery.BrowserQueryObject
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

import scala.concurrent.duration._
import scala.concurrent.Await
import scala.util.{Failure, Success, Try}

/**
 * Namespace for the hook traits that a handler must implement; handleGeneric in Handler is the
 * only code here that calls them.
 */
object BrowserProjector {
  /**
   * Hooks called for every dispatched event, whatever its type: a skip check before projecting and
   * a failure policy after a throw.
   */
  trait Group {
    /**
     * A true result makes handleGeneric skip the project call for that event, and the event still
     * counts as handled. The check is made inside the Try, so a throw here is treated the same as
     * a throw from project.
     */
    def alreadyProjected(context: EventContext): Boolean

    /**
     * Called with the exception caught around alreadyProjected and project; the strategy returned
     * is the sole input to handleGeneric's Boolean result and to any stop or scheduled restart.
     */
    def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): DownstreamEHStrategy
  }

  /**
   * One project overload per flow event type. The overload is chosen at compile time from the
   * narrowed type in handleGeneric's match, so a new flow event needs an overload here, a case
   * there and a forwarder in BrowserProjectorHandler. TaskCreationException is declared in this
   * group.
   */
  trait FlowGroup {
    def project(event: FlowCreated, context: EventContext): Unit

    def project(event: FlowCompleted, context: EventContext): Unit

    def project(event: ChildFlowCompleted, context: EventContext): Unit

    def project(event: FlowForceCompleted, context: EventContext): Unit

    def project(event: ChildFlowForceCompleted, context: EventContext): Unit

    def project(event: FlowCancelled, context: EventContext): Unit

    def project(event: ChildFlowCancelled, context: EventContext): Unit

    def project(event: FlowEnded, context: EventContext): Unit

    def project(event: FlowReset, context: EventContext): Unit

    def project(event: FlowResetLinked, context: EventContext): Unit

    def project(event: FlowGenericException, context: EventContext): Unit

    def project(event: FlowConnectorException, context: EventContext): Unit

    def project(event: FlowListenerExceptionOccurred, context: EventContext): Unit

    def project(event: CommentAddedToFlow, context: EventContext): Unit

    def project(event: FlowDocumentUpdated, context: EventContext): Unit

    def project(event: FlowPendingCancelled, context: EventContext): Unit

    def project(event: FlowTaskInputCreationException, context: EventContext): Unit

    def project(event: TaskCreationException, context: EventContext): Unit

    def project(event: FlowTagAdded, context: EventContext): Unit

    def project(event: FlowTagRemoved, context: EventContext): Unit

    def project(event: FlowTagValueRemoved, context: EventContext): Unit
  }

  /**
   * One project overload per task event type, resolved at compile time like FlowGroup's. A new
   * task event needs an overload here, a case in handleGeneric and a forwarder in
   * BrowserProjectorHandler.
   */
  trait TaskGroup {
    def project(event: TaskCreated, context: EventContext): Unit

    def project(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit

    def project(event: ResourceUnavailble, context: EventContext): Unit

    def project(event: TaskAllocated, context: EventContext): Unit

    def project(event: TaskStarted, context: EventContext): Unit

    def project(event: TaskMapException, context: EventContext): Unit

    def project(event: TaskReduceException, context: EventContext): Unit

    def project(event: TaskListenerExceptionOccurred, context: EventContext): Unit

    def project(event: TaskOutputSaved, context: EventContext): Unit

    def project(event: TaskCompleted, context: EventContext): Unit

    def project(event: TaskForceCompleted, context: EventContext): Unit

    def project(event: ChildTaskForceCompleted, context: EventContext): Unit

    def project(event: ChildTaskCompleted, context: EventContext): Unit

    def project(event: ChildTaskCancelled, context: EventContext): Unit

    def project(event: CommentAddedToTask, context: EventContext): Unit

    def project(event: TaskGenericException, context: EventContext): Unit

    def project(event: TaskCancelled, context: EventContext): Unit

    def project(event: TaskReset, context: EventContext): Unit

    def project(event: TaskPendingCancelled, context: EventContext): Unit

    def project(event: TaskDeallocated, context: EventContext): Unit

    def project(event: TaskReassigned, context: EventContext): Unit

    def project(event: TaskTagAdded, context: EventContext): Unit

    def project(event: TaskTagRemoved, context: EventContext): Unit

    def project(event: TaskTagValueRemoved, context: EventContext): Unit

    def project(event: TaskToBePulled, context: EventContext): Unit
  }



  /**
   * Combines StreamHandler with the three hook traits, so handleGeneric can call every overload,
   * and a concrete handler object must supply all of them.
   */
  trait Handler
    extends StreamHandler
      with BrowserProjector.Group
      with BrowserProjector.FlowGroup
      with BrowserProjector.TaskGroup
  {
    /**
     * Returns true when the event is finished with: it was projected, skipped by alreadyProjected,
     * of an unmatched type, or it failed with the Continue strategy. Returns false for Retry, Stop
     * and StopNowStartLater. Example: project throws on a TaskStarted and handleException answers
     * Retry, so the result is false and the actor is left running.
     */
    def handleGeneric(event: Event, context: EventContext, actorController: com.iteration3.smile.actor.SmileActorController): Boolean = {
      // Wraps the whole dispatch, the skip check and the projection alike, so any non-fatal throw
      // from either becomes a Failure handled below.
      val t = Try {
      event match {
            // Each case binds e to its concrete type so the matching overload is picked; the skip
            // check is repeated per case rather than done once before the match.
            case e: FlowCreated => if (!alreadyProjected(context)) project(e, context)
            case e: FlowCompleted => if (!alreadyProjected(context)) project(e, context)
            case e: ChildFlowCompleted => if (!alreadyProjected(context)) project(e, context)
            case e: FlowForceCompleted => if (!alreadyProjected(context)) project(e, context)
            case e: ChildFlowForceCompleted => if (!alreadyProjected(context)) project(e, context)
            case e: FlowCancelled => if (!alreadyProjected(context)) project(e, context)
            case e: ChildFlowCancelled => if (!alreadyProjected(context)) project(e, context)
            case e: FlowEnded => if (!alreadyProjected(context)) project(e, context)
            case e: FlowReset => if (!alreadyProjected(context)) project(e, context)
            case e: FlowResetLinked => if (!alreadyProjected(context)) project(e, context)
            case e: FlowGenericException => if (!alreadyProjected(context)) project(e, context)
            case e: FlowConnectorException => if (!alreadyProjected(context)) project(e, context)
            case e: FlowListenerExceptionOccurred => if (!alreadyProjected(context)) project(e, context)
            case e: CommentAddedToFlow => if (!alreadyProjected(context)) project(e, context)
            case e: FlowDocumentUpdated => if (!alreadyProjected(context)) project(e, context)
            case e: FlowPendingCancelled => if (!alreadyProjected(context)) project(e, context)
            case e: FlowTaskInputCreationException => if (!alreadyProjected(context)) project(e, context)
            case e: TaskCreationException => if (!alreadyProjected(context)) project(e, context)
            case e: FlowTagAdded => if (!alreadyProjected(context)) project(e, context)
            case e: FlowTagRemoved => if (!alreadyProjected(context)) project(e, context)
            case e: FlowTagValueRemoved => if (!alreadyProjected(context)) project(e, context)
            case e: TaskCreated => if (!alreadyProjected(context)) project(e, context)
            case e: TaskToBeAllocatedBySupervisor => if (!alreadyProjected(context)) project(e, context)
            case e: ResourceUnavailble => if (!alreadyProjected(context)) project(e, context)
            case e: TaskAllocated => if (!alreadyProjected(context)) project(e, context)
            case e: TaskStarted => if (!alreadyProjected(context)) project(e, context)
            case e: TaskMapException => if (!alreadyProjected(context)) project(e, context)
            case e: TaskReduceException => if (!alreadyProjected(context)) project(e, context)
            case e: TaskListenerExceptionOccurred => if (!alreadyProjected(context)) project(e, context)
            case e: TaskOutputSaved => if (!alreadyProjected(context)) project(e, context)
            case e: TaskCompleted => if (!alreadyProjected(context)) project(e, context)
            case e: TaskForceCompleted => if (!alreadyProjected(context)) project(e, context)
            case e: ChildTaskForceCompleted => if (!alreadyProjected(context)) project(e, context)
            case e: ChildTaskCompleted => if (!alreadyProjected(context)) project(e, context)
            case e: ChildTaskCancelled => if (!alreadyProjected(context)) project(e, context)
            case e: CommentAddedToTask => if (!alreadyProjected(context)) project(e, context)
            case e: TaskGenericException => if (!alreadyProjected(context)) project(e, context)
            case e: TaskCancelled => if (!alreadyProjected(context)) project(e, context)
            case e: TaskReset => if (!alreadyProjected(context)) project(e, context)
            case e: TaskPendingCancelled => if (!alreadyProjected(context)) project(e, context)
            case e: TaskDeallocated => if (!alreadyProjected(context)) project(e, context)
            case e: TaskReassigned => if (!alreadyProjected(context)) project(e, context)
            case e: TaskTagAdded => if (!alreadyProjected(context)) project(e, context)
            case e: TaskTagRemoved => if (!alreadyProjected(context)) project(e, context)
            case e: TaskTagValueRemoved => if (!alreadyProjected(context)) project(e, context)
            case e: TaskToBePulled => if (!alreadyProjected(context)) project(e, context)
        // Event types not listed are ignored without calling any hook, and handleGeneric still
        // returns true for them.
        case _ =>
      }
}
      t match {
        // Any Success yields true, whether the event was projected or skipped.
        case Success(value) => true
        case Failure(ex) => {
          // The event is passed on as a ValeyStreamEvent together with the caught exception; the
          // returned strategy is matched on its four cases below.
          val strategy = handleException(event.asInstanceOf[ValeyStreamEvent], context, ex)
          strategy match {
            // The failure is absorbed and the event is reported as handled, so processing
            // continues past it.
            case DownstreamEHStrategy.Continue => return true
            // Reports the event as not handled and leaves the actor controller running.
            case DownstreamEHStrategy.Retry => return false
            case DownstreamEHStrategy.Stop => {
              // Stops the actor controller; nothing here restarts it.
              actorController.stop()
              return false
            }
            case DownstreamEHStrategy.StopNowStartLater(inSec) => {
              // The restart is booked before the stop, so actorController.start runs inSec seconds
              // later; for example, StopNowStartLater(30) stops now and calls start after 30
              // seconds.
              Smile.grab[com.iteration3.smile.AsyncService].executeLaterInSeconds(inSec, actorController.start)
              actorController.stop()
              return false
            }
          }
        }
      }
    }
  }
}

/**
 * Initial state for the full-view projector, built from the "projection.Browser.*" keys.
 */
class BrowserProjectorStateHolder extends StateHolder[ProjectorState] with StateReader[ProjectorState] {
  override def initState: com.iteration3.smile.query.ProjectorState = {
    // Each key is read as an Option and falls back when absent. With no configuration the state is
    // min 5000, max 60000, step 5000 and replay max 1000.
    val __minInterval = BrowserQueryObject.conf.getLong("projection.Browser.autoUpdateMinInterval").getOrElse(5000L)
    val __maxInterval = BrowserQueryObject.conf.getLong("projection.Browser.autoUpdateMaxInterval").getOrElse(60000L)
    val __stepInterval = BrowserQueryObject.conf.getLong("projection.Browser.autoUpdateStepInterval").getOrElse(5000L)
    val __replayMax = BrowserQueryObject.conf.getInt("projection.Browser.autoUpdateReplayMax").getOrElse(1000)
    com.iteration3.smile.query.ProjectorState(autoUpdateMinInterval = __minInterval, autoUpdateMaxInterval = __maxInterval, autoUpdateStepInterval = __stepInterval, autoUpdateReplayMax = __replayMax)
  }
}

/**
 * Actor that runs projection rounds for BrowserProjector, with its state coming from
 * BrowserProjectorStateHolder.
 */
class BrowserProjectorActor extends ProjectorActor {
  /**
   * Looked up from Smile on every call rather than cached in a field.
   */
  def stateHolder: StateHolder[ProjectorState] = Smile.grab[BrowserProjectorStateHolder]

  /**
   * Lazy, so the projector is fetched on first use instead of while the actor is being
   * constructed.
   */
  override lazy val projector: BrowserProjector = Smile.grab[BrowserProjector]

  def receive: Receive = {
    // Repeat comes from updateNow and runs a round with argument true.
    case Repeat => oneRound(true)
    // Append indicators arrive only if start subscribed the actor, and both the subscription and
    // this check depend on the same shouldAcceptPush flag; the round then runs with false. Other
    // messages match no case.
    case ValeyStreamEventAppendIndicator => if (projector.shouldAcceptPush) oneRound(false)
  }
}

/**
 * Singleton handler shared by all three projector classes. Each hook forwards unchanged to
 * BrowserProjectorCode, FlowBrowserProjectorCode or TaskBrowserProjectorCode, and adds no logic of
 * its own.
 */
object BrowserProjectorHandler extends BrowserProjector.Handler {
  /**
   * The skip decision belongs wholly to BrowserProjectorCode, so every view shares the same rule.
   */
  def alreadyProjected(context: EventContext): Boolean = BrowserProjectorCode.alreadyProjected(context)

  /**
   * The failure policy is likewise shared by every view through BrowserProjectorCode.
   */
  def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): DownstreamEHStrategy = BrowserProjectorCode.handleException(event, context, throwable)

  /**
   * Flow group overloads from here down to FlowTagValueRemoved forward to
   * FlowBrowserProjectorCode.
   */
  def project(event: FlowCreated, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowCompleted, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: ChildFlowCompleted, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowForceCompleted, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: ChildFlowForceCompleted, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowCancelled, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: ChildFlowCancelled, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowEnded, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowReset, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowResetLinked, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowGenericException, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowConnectorException, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowListenerExceptionOccurred, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: CommentAddedToFlow, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowDocumentUpdated, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowPendingCancelled, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowTaskInputCreationException, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  /**
   * Routed to the flow code, matching its place in FlowGroup, even though the type name begins
   * with Task.
   */
  def project(event: TaskCreationException, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowTagAdded, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowTagRemoved, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  def project(event: FlowTagValueRemoved, context: EventContext): Unit = FlowBrowserProjectorCode.project(event, context)

  /**
   * Task group overloads from here to the end forward to TaskBrowserProjectorCode.
   */
  def project(event: TaskCreated, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: ResourceUnavailble, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskAllocated, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskStarted, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskMapException, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskReduceException, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskListenerExceptionOccurred, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskOutputSaved, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskCompleted, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskForceCompleted, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: ChildTaskForceCompleted, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: ChildTaskCompleted, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: ChildTaskCancelled, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: CommentAddedToTask, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskGenericException, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskCancelled, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskReset, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskPendingCancelled, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskDeallocated, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskReassigned, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskTagAdded, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskTagRemoved, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskTagValueRemoved, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)

  def project(event: TaskToBePulled, context: EventContext): Unit = TaskBrowserProjectorCode.project(event, context)
}

/**
 * Projector for view "BrowserQuery::Browser", which depends on both flow and task events. It owns
 * the actor lifecycle through start and stop, with the started flag keeping those transitions
 * single.
 */
class BrowserProjector extends Projector {
  /**
   * The same handler object is used by the flow-view and task-view projectors.
   */
  val handler: BrowserProjector.Handler = BrowserProjectorHandler
  
  val streamModuleName = "ValeyStream"

  val view = "BrowserQuery::Browser"

  /**
   * Configuration switch that defaults to true when the key is missing.
   */
  val shouldRun = BrowserQueryObject.conf.getBoolean("projector.Browser.run").getOrElse(true)

  /**
   * Read by start to decide on the event-stream subscription, and by the actor to decide whether
   * append indicators trigger a round; defaults to true.
   */
  val shouldAcceptPush = BrowserQueryObject.conf.getBoolean("projector.Browser.accept.push").getOrElse(true)

  /**
   * 46 names: the 21 of the flow view plus the 25 of the task view, in a different order, matching
   * the 46 typed cases in handleGeneric.
   */
  val dependentEventNames: List[String] = List("FlowConnectorException", "TaskAllocated", "ChildTaskCompleted", "FlowGenericException", "FlowPendingCancelled", "FlowTagAdded", "TaskTagAdded", "FlowReset", "ChildTaskForceCompleted", "FlowDocumentUpdated", "TaskPendingCancelled", "FlowCreated", "FlowCancelled", "FlowCompleted", "ChildFlowCancelled", "ChildFlowCompleted", "FlowResetLinked", "FlowEnded", "TaskCompleted", "TaskTagRemoved", "TaskToBeAllocatedBySupervisor", "TaskCancelled", "TaskReassigned", "FlowForceCompleted", "ResourceUnavailble", "FlowTagRemoved", "TaskCreationException", "TaskToBePulled", "TaskListenerExceptionOccurred", "TaskOutputSaved", "TaskReset", "TaskGenericException", "ChildFlowForceCompleted", "TaskMapException", "CommentAddedToTask", "FlowListenerExceptionOccurred", "TaskForceCompleted", "TaskTagValueRemoved", "TaskStarted", "ChildTaskCancelled", "TaskDeallocated", "FlowTagValueRemoved", "FlowTaskInputCreationException", "TaskReduceException", "CommentAddedToFlow", "TaskCreated")

  val moduleName: String = "BrowserQuery"

  /**
   * Guards start and stop so each transition runs its body once, even under concurrent calls.
   */
  private val started = new java.util.concurrent.atomic.AtomicBoolean(false)

  /**
   * No invariants are registered for this projector.
   */
  protected val invariantMap: Map[String, ProjectorInvariant] = Map()



  def streamWriter: StreamWriter = ValeyStreamWriter

  def stateReader: StateReader[ProjectorState] = Smile.grab[BrowserProjectorStateHolder]

  /**
   * Queues a Repeat on the current actor, which makes it run oneRound(true).
   */
  def updateNow(): Unit = actor ! Repeat

  def isStarted: Boolean = started.get()

  /**
   * Assigned by start and set back to null by stop.
   */
  private var actor: akka.actor.ActorRef = _

  def start(): akka.actor.ActorRef = {
    // compareAndSet lets only the first caller create the actor; later calls skip the block and
    // return the existing reference.
    val startedNow = started.compareAndSet(false, true)
    if (startedNow) {
      // Uses a fixed actor name and the "smile-projection-mail-box" mailbox; the name differs from
      // those of the flow and task projector actors.
      actor = Smile.actorSystem.createRootActorUnmanaged(Props[BrowserProjectorActor].withMailbox("smile-projection-mail-box"), "projector-BrowserQuery-browser-actor")
      // Subscribes to the indicator's class, and only when push is accepted; otherwise rounds come
      // only from Repeat.
      if (shouldAcceptPush) Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
    }
  actor
  }

  /**
   * Shuts down with a 5-second limit.
   */
  def stop(): Unit = stop(5)

  def stop(waitForSec: Int): Unit = {
    // Only the call that flips the flag from true to false does the shutdown, so a stop before
    // start, or a second stop, does nothing.
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {
      // Unsubscribes before stopping, so no new append indicators are queued while the actor shuts
      // down.
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actor)
      try {
        // Both the graceful stop and the wait are bounded by waitForSec, so stop() blocks for at
        // most about 5 seconds. A TimeoutException from the wait is only logged, and the reference
        // is still cleared below.
        Await.ready(gracefulStop(actor, waitForSec seconds), waitForSec seconds)
      } catch {
        case e: java.util.concurrent.TimeoutException => com.iteration3.smile.appLogger.warn("Projector BrowserProjector did not have a graceful shutdown!")
      }
      // Clearing the reference lets a later start create a fresh actor.
      actor = null
    }
  }
}

/**
 * Same as the full-view state holder, but reads the "projection.Browser.Flow.*" keys with the same
 * defaults: 5000, 60000, 5000 and 1000.
 */
class FlowGroupBrowserProjectorStateHolder extends StateHolder[ProjectorState] with StateReader[ProjectorState] {
  override def initState: com.iteration3.smile.query.ProjectorState = {
    val __minInterval = BrowserQueryObject.conf.getLong("projection.Browser.Flow.autoUpdateMinInterval").getOrElse(5000L)
    val __maxInterval = BrowserQueryObject.conf.getLong("projection.Browser.Flow.autoUpdateMaxInterval").getOrElse(60000L)
    val __stepInterval = BrowserQueryObject.conf.getLong("projection.Browser.Flow.autoUpdateStepInterval").getOrElse(5000L)
    val __replayMax = BrowserQueryObject.conf.getInt("projection.Browser.Flow.autoUpdateReplayMax").getOrElse(1000)
    com.iteration3.smile.query.ProjectorState(autoUpdateMinInterval = __minInterval, autoUpdateMaxInterval = __maxInterval, autoUpdateStepInterval = __stepInterval, autoUpdateReplayMax = __replayMax)
  }
}

/**
 * Runs rounds for FlowGroupBrowserProjector, with the same message handling as
 * BrowserProjectorActor.
 */
class FlowGroupBrowserProjectorActor extends ProjectorActor {
  def stateHolder: StateHolder[ProjectorState] = Smile.grab[FlowGroupBrowserProjectorStateHolder]

  /**
   * Lazy lookup on first use, as in the full-view actor.
   */
  override lazy val projector: FlowGroupBrowserProjector = Smile.grab[FlowGroupBrowserProjector]

  def receive: Receive = {
    case Repeat => oneRound(true)
    // Runs a push round only if this flow projector's own shouldAcceptPush flag is set.
    case ValeyStreamEventAppendIndicator => if (projector.shouldAcceptPush) oneRound(false)
  }
}

/**
 * Projector for view "BrowserQuery::Browser.Flow". Its lifecycle code matches BrowserProjector's,
 * but it has its own flag, actor, configuration keys and state holder.
 */
class FlowGroupBrowserProjector extends Projector {
  /**
   * The shared handler can also project task events; this projector's dependency list names only
   * flow events.
   */
  val handler: BrowserProjector.Handler = BrowserProjectorHandler
  
  val streamModuleName = "ValeyStream"

  val view = "BrowserQuery::Browser.Flow"

  val shouldRun = BrowserQueryObject.conf.getBoolean("projector.Browser.Flow.run").getOrElse(true)

  val shouldAcceptPush = BrowserQueryObject.conf.getBoolean("projector.Browser.Flow.accept.push").getOrElse(true)

  /**
   * The 21 names match the FlowGroup overloads in order, including TaskCreationException.
   */
  val dependentEventNames: List[String] = List("FlowCreated", "FlowCompleted", "ChildFlowCompleted", "FlowForceCompleted", "ChildFlowForceCompleted", "FlowCancelled", "ChildFlowCancelled", "FlowEnded", "FlowReset", "FlowResetLinked", "FlowGenericException", "FlowConnectorException", "FlowListenerExceptionOccurred", "CommentAddedToFlow", "FlowDocumentUpdated", "FlowPendingCancelled", "FlowTaskInputCreationException", "TaskCreationException", "FlowTagAdded", "FlowTagRemoved", "FlowTagValueRemoved")

  val moduleName: String = "BrowserQuery"

  private val started = new java.util.concurrent.atomic.AtomicBoolean(false)

  protected val invariantMap: Map[String, ProjectorInvariant] = Map()


  /**
   * Reads from the flow state holder, not the full-view one.
   */
  override def stateReader: StateReader[ProjectorState] = Smile.grab[FlowGroupBrowserProjectorStateHolder]

  def updateNow(): Unit = actor ! Repeat

  def streamWriter: StreamWriter = ValeyStreamWriter

  def isStarted: Boolean = started.get()

  private var actor: akka.actor.ActorRef = _

  def start(): akka.actor.ActorRef = {
    // Only the first start creates the actor; later calls return the stored reference.
    val startedNow = started.compareAndSet(false, true)
    if (startedNow){
      // The actor name differs from the full and task projectors' actor names.
      actor = Smile.actorSystem.createRootActorUnmanaged(Props[FlowGroupBrowserProjectorActor].withMailbox("smile-projection-mail-box"), "projector-BrowserQuery-browser-flow-actor")
      if (shouldAcceptPush) Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
    }
  actor
  }

  def stop(): Unit = stop(5)

  def stop(waitForSec: Int): Unit = {
    // Only the call that flips the flag shuts down; other calls return at once.
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actor)
      try {
        // The stop and the wait share the waitForSec limit, and a timeout here is logged as a
        // warning.
        Await.ready(gracefulStop(actor, waitForSec seconds), waitForSec seconds)
      } catch {
        case e: java.util.concurrent.TimeoutException => com.iteration3.smile.appLogger.warn("BrowserProjector did not have a graceful shutdown!")
      }
      // Cleared so that a later start creates a new actor.
      actor = null
    }
  }
}

/**
 * Same as the full-view state holder, but reads the "projection.Browser.Task.*" keys, with
 * defaults 5000, 60000, 5000 and 1000.
 */
class TaskGroupBrowserProjectorStateHolder extends StateHolder[ProjectorState] with StateReader[ProjectorState] {
  override def initState: com.iteration3.smile.query.ProjectorState = {
    val __minInterval = BrowserQueryObject.conf.getLong("projection.Browser.Task.autoUpdateMinInterval").getOrElse(5000L)
    val __maxInterval = BrowserQueryObject.conf.getLong("projection.Browser.Task.autoUpdateMaxInterval").getOrElse(60000L)
    val __stepInterval = BrowserQueryObject.conf.getLong("projection.Browser.Task.autoUpdateStepInterval").getOrElse(5000L)
    val __replayMax = BrowserQueryObject.conf.getInt("projection.Browser.Task.autoUpdateReplayMax").getOrElse(1000)
    com.iteration3.smile.query.ProjectorState(autoUpdateMinInterval = __minInterval, autoUpdateMaxInterval = __maxInterval, autoUpdateStepInterval = __stepInterval, autoUpdateReplayMax = __replayMax)
  }
}

/**
 * Runs rounds for TaskGroupBrowserProjector, with the same message handling as the other two
 * actors.
 */
class TaskGroupBrowserProjectorActor extends ProjectorActor {
  def stateHolder: StateHolder[ProjectorState] = Smile.grab[TaskGroupBrowserProjectorStateHolder]

  override lazy val projector: TaskGroupBrowserProjector = Smile.grab[TaskGroupBrowserProjector]

  def receive: Receive = {
    case Repeat => oneRound(true)
    // The push round depends on the task projector's own accept-push flag.
    case ValeyStreamEventAppendIndicator => if (projector.shouldAcceptPush) oneRound(false)
  }
}

/**
 * Projector for view "BrowserQuery::Browser.Task". Its lifecycle is identical to the flow
 * projector's, but it has its own configuration keys, actor name and state holder.
 */
class TaskGroupBrowserProjector extends Projector {
  val handler: BrowserProjector.Handler = BrowserProjectorHandler
  
  val streamModuleName = "ValeyStream"

  val view = "BrowserQuery::Browser.Task"

  val shouldRun = BrowserQueryObject.conf.getBoolean("projector.Browser.Task.run").getOrElse(true)

  val shouldAcceptPush = BrowserQueryObject.conf.getBoolean("projector.Browser.Task.accept.push").getOrElse(true)

  /**
   * The 25 names match the TaskGroup overloads in order; TaskCreationException is not among them.
   */
  val dependentEventNames: List[String] = List("TaskCreated", "TaskToBeAllocatedBySupervisor", "ResourceUnavailble", "TaskAllocated", "TaskStarted", "TaskMapException", "TaskReduceException", "TaskListenerExceptionOccurred", "TaskOutputSaved", "TaskCompleted", "TaskForceCompleted", "ChildTaskForceCompleted", "ChildTaskCompleted", "ChildTaskCancelled", "CommentAddedToTask", "TaskGenericException", "TaskCancelled", "TaskReset", "TaskPendingCancelled", "TaskDeallocated", "TaskReassigned", "TaskTagAdded", "TaskTagRemoved", "TaskTagValueRemoved", "TaskToBePulled")

  val moduleName: String = "BrowserQuery"

  private val started = new java.util.concurrent.atomic.AtomicBoolean(false)

  protected val invariantMap: Map[String, ProjectorInvariant] = Map()


  /**
   * Reads from the task state holder.
   */
  override def stateReader: StateReader[ProjectorState] = Smile.grab[TaskGroupBrowserProjectorStateHolder]

  def updateNow(): Unit = actor ! Repeat

  def streamWriter: StreamWriter = ValeyStreamWriter

  def isStarted: Boolean = started.get()

  private var actor: akka.actor.ActorRef = _

  def start(): akka.actor.ActorRef = {
    // compareAndSet keeps repeated or concurrent start calls to a single actor.
    val startedNow = started.compareAndSet(false, true)
    if (startedNow){
      // A distinct actor name and the shared projection mailbox.
      actor = Smile.actorSystem.createRootActorUnmanaged(Props[TaskGroupBrowserProjectorActor].withMailbox("smile-projection-mail-box"), "projector-BrowserQuery-browser-task-actor")
      if (shouldAcceptPush) Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
    }
  actor
  }

  def stop(): Unit = stop(5)

  def stop(waitForSec: Int): Unit = {
    // Shutdown runs only for the call that moves the flag from started to stopped.
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actor)
      try {
        // The wait is bounded by waitForSec, and a TimeoutException is logged rather than
        // rethrown.
        Await.ready(gracefulStop(actor, waitForSec seconds), waitForSec seconds)
      } catch {
        case e: java.util.concurrent.TimeoutException => com.iteration3.smile.appLogger.warn("BrowserProjector did not have a graceful shutdown!")
      }
      // Reset so that the next start creates a new actor.
      actor = null
    }
  }
}
