package com.quamevex.monitorquery.projector.monitor

import akka.actor.Props
import akka.pattern.gracefulStop
import com.iteration3.Smile
import com.iteration3.Smile.grab
import com.iteration3.smile.{AsyncService, appLogger}
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.query._
import com.iteration3.smile.stream._
import com.quamevex.monitorquery.MonitorQueryObject
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.Failure
import scala.util.Success
import scala.util.Try

/** Handler group for MonitorProjector
  */
object MonitorProjector {

  /**
   * Hooks shared by every event type: the duplicate check run before each projection, and the
   * policy consulted when a projection throws.
   */
  trait Group {

    /**
     * Returning true makes handleGeneric skip the projection for this context and still report
     * success. A replayed event is then acknowledged without being applied twice.
     */
    def alreadyProjected(context: EventContext): Boolean

    /**
     * handleGeneric turns the returned strategy into its result. Continue moves past the event;
     * Retry and both stop variants leave the event to be processed again.
     */
    def handleException(
        event: ValeyStreamEvent,
        context: EventContext,
        throwable: Throwable
    ): DownstreamEHStrategy

  }

  /** Handle flow events.
    */
  trait FlowGroup {

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowCreated, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowTagAdded, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowTagRemoved, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowTagValueRemoved, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowCompleted, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: ChildFlowCompleted, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowForceCompleted, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: ChildFlowForceCompleted, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowCancelled, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: ChildFlowCancelled, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowReset, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowResetLinked, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: CommentAddedToFlow, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowDocumentUpdated, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowPendingCancelled, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowPriorityChanged, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowExitCheckFailed, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowGenericException, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowConnectorException, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowListenerExceptionOccurred, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: FlowTaskInputCreationException, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskCreationException, context: EventContext): Unit

  }

  /** Handle task events.
    */
  trait TaskGroup {

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskCreated, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskTagAdded, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskTagRemoved, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskTagValueRemoved, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: ResourceUnavailble, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskToBePulled, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskAllocated, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskStarted, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskOutputSaved, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskCompleted, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskForceCompleted, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: ChildTaskForceCompleted, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: ChildTaskCompleted, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: ChildTaskCancelled, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: CommentAddedToTask, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskCancelled, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskReset, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskPendingCancelled, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskPriorityChanged, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskDeallocated, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskReassigned, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskExitCheckFailed, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskExecutionException, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskMapException, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskReduceException, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskListenerExceptionOccurred, context: EventContext): Unit

    /** Project a specific event.
      *
      * @param event The event in question.
      * @param context The context of the event.
      */
    def project(event: TaskGenericException, context: EventContext): Unit

  }

  /**
   * Combines the duplicate check, the exception policy and both event groups. A concrete handler
   * must supply every project overload plus alreadyProjected and handleException.
   */
  trait Handler extends StreamHandler with Group with FlowGroup with TaskGroup {

    /**
     * Returns true when the stream may move past this event and false when the event must be tried
     * again. Anything thrown inside the Try, including from alreadyProjected, goes to
     * handleException rather than to the caller.
     */
    def handleGeneric(
        event: Event,
        context: EventContext,
        actorController: SmileActorController
    ): Boolean = {
      Try {
        event match {
          // Every case checks alreadyProjected before projecting, so each project implementation
          // can assume the event has not yet been applied for this context. A new event type needs
          // four things: a case here, an overload in its group trait, a delegate in
          // MonitorProjectorHandler and an entry in dependentEventNames. Without the case it falls
          // to the default branch and is acknowledged without being projected.
          case e: FlowCreated =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowTagAdded =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowTagRemoved =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowTagValueRemoved =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowCompleted =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: ChildFlowCompleted =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowForceCompleted =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: ChildFlowForceCompleted =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowCancelled =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: ChildFlowCancelled =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowReset =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowResetLinked =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: CommentAddedToFlow =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowDocumentUpdated =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowPendingCancelled =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowPriorityChanged =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowExitCheckFailed =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowGenericException =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowConnectorException =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowListenerExceptionOccurred =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: FlowTaskInputCreationException =>
            if (!alreadyProjected(context))
              project(e, context)
          // Despite its name, TaskCreationException belongs to the flow group. It is declared in
          // FlowGroup, delegated to the flow code and listed among the flow-group event names.
          case e: TaskCreationException =>
            if (!alreadyProjected(context))
              project(e, context)

          // Task-group events follow. The match is on runtime type, so case order would matter
          // only if one event class extended another.
          case e: TaskCreated =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskTagAdded =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskTagRemoved =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskTagValueRemoved =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskToBeAllocatedBySupervisor =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: ResourceUnavailble =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskToBePulled =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskAllocated =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskStarted =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskOutputSaved =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskCompleted =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskForceCompleted =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: ChildTaskForceCompleted =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: ChildTaskCompleted =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: ChildTaskCancelled =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: CommentAddedToTask =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskCancelled =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskReset =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskPendingCancelled =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskPriorityChanged =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskDeallocated =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskReassigned =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskExitCheckFailed =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskExecutionException =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskMapException =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskReduceException =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskListenerExceptionOccurred =>
            if (!alreadyProjected(context))
              project(e, context)
          case e: TaskGenericException =>
            if (!alreadyProjected(context))
              project(e, context)

          case _ => // ok to ignore this event --- it is not handled by any handler
        }
      } match {
        // The projection either ran or was skipped as already projected; either way the event
        // counts as done.
        case Success(_) => true
        case Failure(ex) =>
          // Only failures reach the exception policy. The strategy decides both the return value
          // and whether the actor controller keeps running.
          handleException(
            event.asInstanceOf[ValeyStreamEvent],
            context,
            ex
          ) match {
            case DownstreamEHStrategy.Continue => true // so that we move on
            case DownstreamEHStrategy.Retry    => false // so that we retry
            // Stopping the controller and returning false leaves the event unconsumed, so it is
            // met again when the controller is next started.
            case DownstreamEHStrategy.Stop =>
              actorController.stop()
              false // so that we don't move on
            // The restart is scheduled before the stop. The controller halts now and start runs
            // after inSec seconds, and because false is returned the same event is picked up
            // again.
            case DownstreamEHStrategy.StopNowStartLater(inSec) =>
              grab[AsyncService]
                .executeLaterInSeconds(inSec, () => actorController.start())
              actorController.stop()
              false // so that we don't move on
          }
      }
    }

  }

}

/**
 * A single handler instance shared by all three projectors below. Flow events go to
 * FlowMonitorProjectorCode, task events go to TaskMonitorProjectorCode, and the duplicate check
 * and exception policy go to MonitorProjectorCode.
 */
object MonitorProjectorHandler extends MonitorProjector.Handler {

  /**
   * The overload is picked at compile time from the event type matched in handleGeneric, so each
   * delegate must keep exactly the same parameter type as its trait method.
   */
  def project(event: FlowCreated, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowTagAdded, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowTagRemoved, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowTagValueRemoved, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowCompleted, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: ChildFlowCompleted, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowForceCompleted, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: ChildFlowForceCompleted, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowCancelled, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: ChildFlowCancelled, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowReset, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowResetLinked, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: CommentAddedToFlow, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowDocumentUpdated, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowPendingCancelled, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowPriorityChanged, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowExitCheckFailed, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowGenericException, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowConnectorException, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowListenerExceptionOccurred, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: FlowTaskInputCreationException, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)
  def project(event: TaskCreationException, context: EventContext): Unit =
    FlowMonitorProjectorCode.project(event, context)

  def project(event: TaskCreated, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskTagAdded, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskTagRemoved, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskTagValueRemoved, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: ResourceUnavailble, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskToBePulled, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskAllocated, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskStarted, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskOutputSaved, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskCompleted, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskForceCompleted, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: ChildTaskForceCompleted, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: ChildTaskCompleted, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: ChildTaskCancelled, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: CommentAddedToTask, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskCancelled, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskReset, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskPendingCancelled, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskPriorityChanged, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskDeallocated, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskReassigned, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskExitCheckFailed, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskExecutionException, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskMapException, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskReduceException, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskListenerExceptionOccurred, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)
  def project(event: TaskGenericException, context: EventContext): Unit =
    TaskMonitorProjectorCode.project(event, context)

  def alreadyProjected(context: EventContext): Boolean =
    MonitorProjectorCode.alreadyProjected(context)

  def handleException(
      event: ValeyStreamEvent,
      context: EventContext,
      throwable: Throwable
  ): DownstreamEHStrategy =
    MonitorProjectorCode.handleException(event, context, throwable)

}

/**
 * Projects both flow and task events into the view MonitorQuery::Monitor. The flow-group and
 * task-group projectors further down reuse the same handler for narrower views.
 */
class MonitorProjector extends Projector {

  val handler: MonitorProjector.Handler = MonitorProjectorHandler
  val streamModuleName = "ValeyStream"
  val view = "MonitorQuery::Monitor"

  /**
   * Both flags default to true when the key is absent. The run and push switches use the
   * projector.Monitor prefix, while the timing settings in the state holder use
   * projection.Monitor.
   */
  val shouldRun: Boolean =
    MonitorQueryObject.conf.getBoolean("projector.Monitor.run").getOrElse(true)

  val shouldAcceptPush: Boolean =
    MonitorQueryObject.conf
      .getBoolean("projector.Monitor.accept.push")
      .getOrElse(true)

  /**
   * One event name per line, split on newlines. stripMargin changes nothing here because no line
   * starts with a margin character. A name with stray spaces or a trailing carriage return would
   * not equal the event name. This list is the union of the flow-group and task-group lists, in a
   * different order.
   */
  val dependentEventNames: List[String] = """FlowConnectorException
TaskAllocated
ChildTaskCompleted
FlowGenericException
FlowPendingCancelled
TaskExecutionException
FlowTagAdded
TaskTagAdded
FlowReset
ChildTaskForceCompleted
TaskExitCheckFailed
FlowDocumentUpdated
TaskPendingCancelled
FlowCreated
TaskPriorityChanged
FlowCancelled
FlowCompleted
ChildFlowCancelled
ChildFlowCompleted
FlowResetLinked
TaskCompleted
TaskTagRemoved
TaskToBeAllocatedBySupervisor
TaskCancelled
TaskReassigned
FlowPriorityChanged
FlowForceCompleted
FlowExitCheckFailed
ResourceUnavailble
FlowTagRemoved
TaskCreationException
TaskToBePulled
TaskListenerExceptionOccurred
TaskOutputSaved
TaskReset
TaskGenericException
ChildFlowForceCompleted
TaskMapException
CommentAddedToTask
FlowListenerExceptionOccurred
TaskForceCompleted
TaskTagValueRemoved
TaskStarted
ChildTaskCancelled
TaskDeallocated
FlowTagValueRemoved
FlowTaskInputCreationException
TaskReduceException
CommentAddedToFlow
TaskCreated""".stripMargin.split("\n").toList

  val moduleName: String = "MonitorQuery"

  def streamWriter: StreamWriter = ValeyStreamWriter

  /**
   * Queues a Repeat on the actor. start must have been called first, because actor is null before
   * start and again after stop.
   */
  def updateNow(): Unit = {
    actor ! Repeat
  }

  /**
   * Guards the actor lifecycle so that repeated or concurrent start and stop calls each take
   * effect only once.
   */
  private val started = new AtomicBoolean(false)
  def isStarted: Boolean = started.get()

  private var actor: akka.actor.ActorRef = null
  /**
   * Only the caller that flips started from false to true creates the actor; later calls return
   * the existing reference. The actor name is fixed, so a second live actor under that name must
   * never be created.
   */
  def start(): akka.actor.ActorRef = {
    val startedNow = started.compareAndSet(false, true)
    if (startedNow) {
      actor = Smile.actorSystem.createRootActorUnmanaged(
        props = Props[MonitorProjectorActor]()
          .withMailbox("smile-projection-mail-box"),
        name = "projector-MonitorQuery-monitor-actor"
      )
      // The push subscription is made only when shouldAcceptPush is set; otherwise rounds are
      // driven by Repeat messages.
      if (shouldAcceptPush) {
        Smile.actorSystem.akkaActorSystem.eventStream
          .subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
      }
    }
    actor
  }

  /**
   * Waits up to five seconds for the actor to finish.
   */
  def stop(): Unit = {
    stop(5)
  }

  /**
   * Unsubscribes first, so no push indicators are queued while the actor drains. A shutdown slower
   * than waitForSec is logged as a warning, not thrown. The reference is cleared either way and
   * started is already false, so start may be called again.
   */
  def stop(waitForSec: Int): Unit = {
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actor)
      try {
        Await.ready(gracefulStop(actor, waitForSec seconds), waitForSec seconds)
      } catch {
        case e: TimeoutException =>
          appLogger.warn(
            s"Projector MonitorProjector did not have a graceful shutdown!"
          )
      }
      actor = null
    }
  }

  /**
   * No invariants are registered for this projector.
   */
  protected val invariantMap: Map[String, ProjectorInvariant] = Map()

  /**
   * Timing state for this projector is held by MonitorProjectorStateHolder, resolved through grab
   * on each call.
   */
  def stateReader: StateReader[ProjectorState] =
    grab[MonitorProjectorStateHolder]

}

/**
 * Initial timing settings for MonitorProjector. Each value is read from configuration, with a
 * default when the key is absent: 5000 for min, 60000 for max, 5000 for step and 1000 for the
 * replay cap.
 */
class MonitorProjectorStateHolder
    extends StateHolder[ProjectorState]
    with StateReader[ProjectorState] {

  override def initState: ProjectorState = {

    val autoUpdateMinInterval =
      MonitorQueryObject.conf
        .getLong("projection.Monitor.autoUpdateMinInterval")
        .getOrElse(5000L)

    val autoUpdateMaxInterval =
      MonitorQueryObject.conf
        .getLong("projection.Monitor.autoUpdateMaxInterval")
        .getOrElse(60000L)

    val autoUpdateStepInterval =
      MonitorQueryObject.conf
        .getLong("projection.Monitor.autoUpdateStepInterval")
        .getOrElse(5000L)

    val autoUpdateReplayMax =
      MonitorQueryObject.conf
        .getInt("projection.Monitor.autoUpdateReplayMax")
        .getOrElse(1000)

    ProjectorState(
      autoUpdateMinInterval = autoUpdateMinInterval,
      autoUpdateMaxInterval = autoUpdateMaxInterval,
      autoUpdateStepInterval = autoUpdateStepInterval,
      autoUpdateReplayMax = autoUpdateReplayMax
    )
  }

}

/**
 * Runs projection rounds for MonitorProjector. Messages are processed one at a time, so rounds
 * never overlap.
 */
class MonitorProjectorActor extends ProjectorActor {

  def stateHolder: StateHolder[ProjectorState] =
    grab[MonitorProjectorStateHolder]

  /**
   * Resolved on first use inside the actor rather than at construction.
   */
  override lazy val projector: MonitorProjector =
    grab[MonitorProjector]

  def receive: Receive = {

    // Sent by updateNow; runs a round with true.
    case Repeat =>
      oneRound(true)

    // Published on the event stream when events are appended. The flag is checked again here, so a
    // push that arrives by another route is ignored when pushes are disabled.
    case ValeyStreamEventAppendIndicator =>
      if (projector.shouldAcceptPush) {
        oneRound(false)
      }

  }

}

/**
 * Same lifecycle as MonitorProjector but for the view MonitorQuery::Monitor.Flow. It has its own
 * keys under projector.Monitor.Flow and projection.Monitor.Flow, and its own actor name.
 */
class FlowGroupMonitorProjector extends Projector {

  val handler: MonitorProjector.Handler = MonitorProjectorHandler
  val streamModuleName = "ValeyStream"
  val view = "MonitorQuery::Monitor.Flow"

  val shouldRun: Boolean =
    MonitorQueryObject.conf.getBoolean("projector.Monitor.Flow.run").getOrElse(true)

  val shouldAcceptPush: Boolean =
    MonitorQueryObject.conf
      .getBoolean("projector.Monitor.Flow.accept.push")
      .getOrElse(true)

  /**
   * Reads from the flow-group state holder, so its timing settings are separate from those of
   * MonitorProjector.
   */
  override def stateReader: StateReader[ProjectorState] =
    grab[FlowGroupMonitorProjectorStateHolder]

  def updateNow(): Unit = {
    actor ! Repeat
  }

  /**
   * Must stay in step with the flow-group cases in handleGeneric, one name per line, including
   * TaskCreationException.
   */
  val dependentEventNames: List[String] = """FlowCreated
FlowTagAdded
FlowTagRemoved
FlowTagValueRemoved
FlowCompleted
ChildFlowCompleted
FlowForceCompleted
ChildFlowForceCompleted
FlowCancelled
ChildFlowCancelled
FlowReset
FlowResetLinked
CommentAddedToFlow
FlowDocumentUpdated
FlowPendingCancelled
FlowPriorityChanged
FlowExitCheckFailed
FlowGenericException
FlowConnectorException
FlowListenerExceptionOccurred
FlowTaskInputCreationException
TaskCreationException""".stripMargin.split("\n").toList

  val moduleName: String = "MonitorQuery"

  def streamWriter: StreamWriter = ValeyStreamWriter

  private val started = new AtomicBoolean(false)
  def isStarted: Boolean = started.get()

  private var actor: akka.actor.ActorRef = null
  /**
   * Same single-start rule as MonitorProjector.start. The actor name differs, so all three
   * projectors can run side by side.
   */
  def start(): akka.actor.ActorRef = {
    val startedNow = started.compareAndSet(false, true)
    if (startedNow) {
      actor = Smile.actorSystem.createRootActorUnmanaged(
        props = Props[FlowGroupMonitorProjectorActor]()
          .withMailbox("smile-projection-mail-box"),
        name = "projector-MonitorQuery-monitor-flow-actor"
      )
      if (shouldAcceptPush) {
        Smile.actorSystem.akkaActorSystem.eventStream
          .subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
      }
    }
    actor
  }

  def stop(): Unit = {
    stop(5)
  }

  /**
   * Same order as MonitorProjector.stop: unsubscribe, wait up to waitForSec, warn on timeout, then
   * clear the reference.
   */
  def stop(waitForSec: Int): Unit = {
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actor)
      try {
        Await.ready(gracefulStop(actor, waitForSec seconds), waitForSec seconds)
      } catch {
        case e: TimeoutException =>
          appLogger.warn(
            s"MonitorProjector did not have a graceful shutdown!"
          )
      }
      actor = null
    }
  }

  protected val invariantMap: Map[String, ProjectorInvariant] = Map()

}

/**
 * Defaults match those of MonitorProjector, but the keys live under projection.Monitor.Flow, so
 * each view can be tuned separately.
 */
class FlowGroupMonitorProjectorStateHolder
    extends StateHolder[ProjectorState]
    with StateReader[ProjectorState] {

  override def initState: ProjectorState = {

    val autoUpdateMinInterval =
      MonitorQueryObject.conf
        .getLong("projection.Monitor.Flow.autoUpdateMinInterval")
        .getOrElse(5000L)

    val autoUpdateMaxInterval =
      MonitorQueryObject.conf
        .getLong("projection.Monitor.Flow.autoUpdateMaxInterval")
        .getOrElse(60000L)

    val autoUpdateStepInterval =
      MonitorQueryObject.conf
        .getLong("projection.Monitor.Flow.autoUpdateStepInterval")
        .getOrElse(5000L)

    val autoUpdateReplayMax =
      MonitorQueryObject.conf
        .getInt("projection.Monitor.Flow.autoUpdateReplayMax")
        .getOrElse(1000)

    ProjectorState(
      autoUpdateMinInterval = autoUpdateMinInterval,
      autoUpdateMaxInterval = autoUpdateMaxInterval,
      autoUpdateStepInterval = autoUpdateStepInterval,
      autoUpdateReplayMax = autoUpdateReplayMax
    )
  }

}

/**
 * Runs rounds for the flow-group projector. Repeat runs with true; a push runs with false only
 * when pushes are enabled.
 */
class FlowGroupMonitorProjectorActor extends ProjectorActor {

  def stateHolder: StateHolder[ProjectorState] =
    grab[FlowGroupMonitorProjectorStateHolder]

  override lazy val projector: FlowGroupMonitorProjector =
    grab[FlowGroupMonitorProjector]

  def receive: Receive = {

    case Repeat =>
      oneRound(true)

    case ValeyStreamEventAppendIndicator =>
      if (projector.shouldAcceptPush) {
        oneRound(false)
      }

  }

}

/**
 * Task counterpart of the flow-group projector, for the view MonitorQuery::Monitor.Task. Its keys
 * live under projector.Monitor.Task and projection.Monitor.Task.
 */
class TaskGroupMonitorProjector extends Projector {

  val handler: MonitorProjector.Handler = MonitorProjectorHandler
  val streamModuleName = "ValeyStream"
  val view = "MonitorQuery::Monitor.Task"

  val shouldRun: Boolean =
    MonitorQueryObject.conf
      .getBoolean("projector.Monitor.Task.run")
      .getOrElse(true)

  val shouldAcceptPush: Boolean =
    MonitorQueryObject.conf
      .getBoolean("projector.Monitor.Task.accept.push")
      .getOrElse(true)

  override def stateReader: StateReader[ProjectorState] =
    grab[TaskGroupMonitorProjectorStateHolder]

  def updateNow(): Unit = {
    actor ! Repeat
  }

  /**
   * Must stay in step with the task-group cases in handleGeneric, one name per line.
   */
  val dependentEventNames: List[String] = """TaskCreated
TaskTagAdded
TaskTagRemoved
TaskTagValueRemoved
TaskToBeAllocatedBySupervisor
ResourceUnavailble
TaskToBePulled
TaskAllocated
TaskStarted
TaskOutputSaved
TaskCompleted
TaskForceCompleted
ChildTaskForceCompleted
ChildTaskCompleted
ChildTaskCancelled
CommentAddedToTask
TaskCancelled
TaskReset
TaskPendingCancelled
TaskPriorityChanged
TaskDeallocated
TaskReassigned
TaskExitCheckFailed
TaskExecutionException
TaskMapException
TaskReduceException
TaskListenerExceptionOccurred
TaskGenericException""".stripMargin.split("\n").toList

  val moduleName: String = "MonitorQuery"

  def streamWriter: StreamWriter = ValeyStreamWriter

  private val started = new AtomicBoolean(false)
  def isStarted: Boolean = started.get()

  private var actor: akka.actor.ActorRef = null
  /**
   * Same single-start rule as the other projectors, under the task actor name.
   */
  def start(): akka.actor.ActorRef = {
    val startedNow = started.compareAndSet(false, true)
    if (startedNow) {
      actor = Smile.actorSystem.createRootActorUnmanaged(
        props = Props[TaskGroupMonitorProjectorActor]()
          .withMailbox("smile-projection-mail-box"),
        name = "projector-MonitorQuery-monitor-task-actor"
      )
      if (shouldAcceptPush) {
        Smile.actorSystem.akkaActorSystem.eventStream
          .subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
      }
    }
    actor
  }

  def stop(): Unit = {
    stop(5)
  }

  /**
   * Same stop order as the other projectors; a timeout is logged and shutdown continues.
   */
  def stop(waitForSec: Int): Unit = {
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actor)
      try {
        Await.ready(gracefulStop(actor, waitForSec seconds), waitForSec seconds)
      } catch {
        case e: TimeoutException =>
          appLogger.warn(
            s"MonitorProjector did not have a graceful shutdown!"
          )
      }
      actor = null
    }
  }

  protected val invariantMap: Map[String, ProjectorInvariant] = Map()

}

/**
 * Defaults match those of the other holders; the keys live under projection.Monitor.Task.
 */
class TaskGroupMonitorProjectorStateHolder
    extends StateHolder[ProjectorState]
    with StateReader[ProjectorState] {

  override def initState: ProjectorState = {

    val autoUpdateMinInterval =
      MonitorQueryObject.conf
        .getLong("projection.Monitor.Task.autoUpdateMinInterval")
        .getOrElse(5000L)

    val autoUpdateMaxInterval =
      MonitorQueryObject.conf
        .getLong("projection.Monitor.Task.autoUpdateMaxInterval")
        .getOrElse(60000L)

    val autoUpdateStepInterval =
      MonitorQueryObject.conf
        .getLong("projection.Monitor.Task.autoUpdateStepInterval")
        .getOrElse(5000L)

    val autoUpdateReplayMax =
      MonitorQueryObject.conf
        .getInt("projection.Monitor.Task.autoUpdateReplayMax")
        .getOrElse(1000)

    ProjectorState(
      autoUpdateMinInterval = autoUpdateMinInterval,
      autoUpdateMaxInterval = autoUpdateMaxInterval,
      autoUpdateStepInterval = autoUpdateStepInterval,
      autoUpdateReplayMax = autoUpdateReplayMax
    )
  }

}

/**
 * Runs rounds for the task-group projector. Repeat runs with true; a push runs with false only
 * when pushes are enabled.
 */
class TaskGroupMonitorProjectorActor extends ProjectorActor {

  def stateHolder: StateHolder[ProjectorState] =
    grab[TaskGroupMonitorProjectorStateHolder]

  override lazy val projector: TaskGroupMonitorProjector =
    grab[TaskGroupMonitorProjector]

  def receive: Receive = {

    case Repeat =>
      oneRound(true)

    case ValeyStreamEventAppendIndicator =>
      if (projector.shouldAcceptPush) {
        oneRound(false)
      }

  }

}
