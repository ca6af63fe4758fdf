package com.quamevex.valeydomain.custom

import com.iteration3.smile.Id
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{FlowCreated, FlowDocumentUpdated, TaskCreated}
import play.api.libs.json.{JsObject, Json}

/**
 * A flow's name and document, read from its events on the ValeyStream: the name from its
 * FlowCreated, the document from its FlowCreated with each of its FlowDocumentUpdated merged
 * onto it in stream order, shallowly as the monitor projection does; an unknown id throws on first use.
 */
case class FlowContext(flowId: Id) {
  private lazy val events = ValeyStreamWriter.eventsAfter(0).map(_._1)
  private lazy val created = events.collectFirst { case e: FlowCreated if e.flowId == flowId => e }.get
  lazy val flowName: String = created.fqFlowName.split("::").last
  lazy val documentData: Document = Document(
    events.collect { case e: FlowDocumentUpdated if e.flowId == flowId => e.data }.foldLeft(parse(created.documentData))(_ ++ parse(_)))
  private def parse(data: String) = Json.parse(data).asInstanceOf[JsObject]
}

case class Document(json: JsObject) {
  def toJsonString: String = Json.stringify(json)
}

/**
 * A task's name and input, read from its TaskCreated on the ValeyStream; an unknown id throws on
 * first use.
 */
case class TaskContext(taskId: Id) {
  private lazy val created = ValeyStreamWriter.eventsAfter(0).map(_._1).collectFirst { case e: TaskCreated if e.taskId == taskId => e }.get
  lazy val task: Task = Task(created.taskName)
  lazy val inputJson: JsObject = Json.parse(created.inputData).asInstanceOf[JsObject]
}

case class Task(name: String)
