/*
 * Turns flow and task failure events into support mails. Each overridden process method handles
 * one event type and passes the event's simple class name as the error type. Flow events build a
 * FlowContext from the event's flowId to get the flow name and the document as JSON. Task events
 * build a TaskContext from the taskId to get the task name and input JSON. Both paths then format
 * a subject and body in a shared helper and hand them to MonitorProcessObject.mailSupport, while
 * TaskCreationException formats its own mail. The processor's own error hook answers Ignore.
 */
package com.quamevex.monitorprocess.processor.mailsupport

import akka.actor.ActorRef
import com.iteration3.smile.{Id, Message}
import com.iteration3.smile.domain._
import com.quamevex.valeydomain.custom.{FlowContext, TaskContext}
import com.quamevex.valeystream.stream._
import com.quamevex.monitorprocess.MonitorProcessObject

class MailSupportProcessorCode extends MailSupportProcessor.Consumers {

  /**
   * Whatever the message, error, retry count or sender, the strategy returned is Ignore.
   */
  override def handleException(message: Message, t: Throwable, retryCount: Int, sender: Option[ActorRef]): ProcessorEHStrategy = {
    ProcessorEHStrategy.Ignore
  }

  /** Common method to handle all exception from Task, i.e. -
    * TaskExecutionException , TaskExitCheckException,
    * TaskMapException, TaskReduceException, TaskGenericException,
    * TaskListenerExceptionOccurred, TaskTimeoutExceptionOccurred
    */
  private def handleTaskException(exType: String, taskId: Id,
                                  taskName: String, taskInput: String,
                                  summary: String, details: String): Unit = {
    // Subject is "<task name> - <error type>: <summary>", e.g. taskName "Load", exType
    // "TaskMapException", summary "bad row" gives "Load - TaskMapException: bad row".
    val subject = s"$taskName - $exType: $summary"
    // Body has three lines, id, input and details. The Input line ends with two spaces because of
    // the trailing space plus the space before the next newline.
    val body =
      s"TaskId: $taskId under exception : " +
        s"\nInput: $taskInput " +
        s" \nDetails: $details"

    // Task and flow mails both go out through this same call, so changing its behaviour affects
    // every handler below.
    MonitorProcessObject.mailSupport(subject, body)
  }

  /** Common method to handle all exception from Flow, i.e. -
    * FlowExitCheckException, FlowConnectorException,
    * FlowTaskInputCreationException, FlowGenericException,
    * FlowListenerExceptionOccurred, FlowTimeoutExceptionOccurred
    */
  private def handleFlowException(exType: String, flowId: Id, flowName: String, docData: String, summary: String, details: String = ""): Unit = {
    // Same subject pattern as the task helper, with the flow name in place of the task name.
    val subject = s"$flowName - $exType: $summary"
    // The second line carries the flow's document JSON rather than task input. If details is left
    // at its empty default, the last line reads just "Details: ".
    val body =
      s"FlowId: $flowId under exception : " +
        s"\nDocument: $docData " +
        s" \nDetails: $details"

    MonitorProcessObject.mailSupport(subject, body)
  }

  /**
   * Each flow handler passes getSimpleName of the event, so the subject names the concrete class,
   * e.g. "FlowExitCheckException".
   */
  override def process(event: FlowExitCheckException): Unit = {
    // A context is built from the flowId for every event. Its flowName feeds the subject, and its
    // documentData, rendered with toJsonString, feeds the body.
    val flowContext = FlowContext(event.flowId)
    handleFlowException(event.getClass.getSimpleName, event.flowId, flowContext.flowName,
      flowContext.documentData.toJsonString, event.summary, event.details)
  }

  override def process(event: FlowConnectorException): Unit = {
    val flowContext = FlowContext(event.flowId)
    handleFlowException(event.getClass.getSimpleName, event.flowId, flowContext.flowName,
      flowContext.documentData.toJsonString, event.summary, event.details)
  }

  override def process(event: FlowTaskInputCreationException): Unit = {
    val flowContext = FlowContext(event.flowId)
    handleFlowException(event.getClass.getSimpleName, event.flowId, flowContext.flowName,
      flowContext.documentData.toJsonString, event.summary, event.details)
  }

  override def process(event: FlowGenericException): Unit = {
    val flowContext = FlowContext(event.flowId)
    handleFlowException(event.getClass.getSimpleName, event.flowId, flowContext.flowName,
      flowContext.documentData.toJsonString, event.summary, event.details)
  }

  override def process(event: FlowListenerExceptionOccurred): Unit = {
    val flowContext = FlowContext(event.flowId)
    handleFlowException(event.getClass.getSimpleName, event.flowId, flowContext.flowName,
      flowContext.documentData.toJsonString, event.summary, event.details)
  }

  override def process(event: FlowTimeoutExceptionOccurred): Unit = {
    val flowContext = FlowContext(event.flowId)
    handleFlowException(event.getClass.getSimpleName, event.flowId, flowContext.flowName,
      flowContext.documentData.toJsonString, event.summary, event.details)
  }

  /**
   * This event is handled without a TaskContext. The subject uses the event's own taskName, and
   * the body has only the details, with no id or input line.
   */
  override def process(event: TaskCreationException): Unit = {
    val subject = s"${event.taskName} - ${event.getClass.getSimpleName}: ${event.summary}"
    val body =
      s"TaskCreation under exception : " +
        s"\nDetails: ${event.details}"

    MonitorProcessObject.mailSupport(subject, body)
  }

  /**
   * The task handlers all share this shape and differ only in the event type they accept.
   */
  override def process(event: TaskExecutionException): Unit = {
    // The context built from the taskId supplies task.name for the subject and inputJson, turned
    // to a string, for the body's Input line.
    val taskContext = TaskContext(event.taskId)
    handleTaskException(event.getClass.getSimpleName,
      event.taskId, taskContext.task.name,
      taskContext.inputJson.toString(),
      event.summary, event.details)
  }

  override def process(event: TaskExitCheckException): Unit = {
    val taskContext = TaskContext(event.taskId)
    handleTaskException(event.getClass.getSimpleName,
      event.taskId, taskContext.task.name,
      taskContext.inputJson.toString(),
      event.summary, event.details)
  }

  override def process(event: TaskMapException): Unit = {
    val taskContext = TaskContext(event.taskId)
    handleTaskException(event.getClass.getSimpleName,
      event.taskId, taskContext.task.name,
      taskContext.inputJson.toString(),
      event.summary, event.details)
  }

  override def process(event: TaskReduceException): Unit = {
    val taskContext = TaskContext(event.taskId)
    handleTaskException(event.getClass.getSimpleName,
      event.taskId, taskContext.task.name,
      taskContext.inputJson.toString(),
      event.summary, event.details)
  }

  override def process(event: TaskGenericException): Unit = {
    val taskContext = TaskContext(event.taskId)
    handleTaskException(event.getClass.getSimpleName,
      event.taskId, taskContext.task.name,
      taskContext.inputJson.toString(),
      event.summary, event.details)
  }

  override def process(event: TaskListenerExceptionOccurred): Unit = {
    val taskContext = TaskContext(event.taskId)
    handleTaskException(event.getClass.getSimpleName,
      event.taskId, taskContext.task.name,
      taskContext.inputJson.toString(),
      event.summary, event.details)
  }

  override def process(event: TaskTimeoutExceptionOccurred): Unit = {
    val taskContext = TaskContext(event.taskId)
    handleTaskException(event.getClass.getSimpleName,
      event.taskId, taskContext.task.name,
      taskContext.inputJson.toString(),
      event.summary, event.details)
  }
}
