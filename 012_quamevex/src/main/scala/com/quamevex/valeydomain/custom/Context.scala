package com.quamevex.valeydomain.custom

import com.iteration3.smile.{Id, JsonConverter}
import com.quamevex.monitormongo.flow.FlowQuery
import com.quamevex.monitormongo.task.TaskQuery
import play.api.libs.json.{JsObject, Json}

/**
 * A flow's name and document, read from its monitor store row; an unknown id throws on first use.
 */
case class FlowContext(flowId: Id) {
  private lazy val row = FlowQuery.findById(flowId).get
  lazy val flowName: String = row.flowName
  lazy val documentData: Document = Document(JsonConverter.fromDbObject(row.documentData))
}

case class Document(json: JsObject) {
  def toJsonString: String = Json.stringify(json)
}

/**
 * A task's name and input, read from its monitor store row; an unknown id throws on first use.
 */
case class TaskContext(taskId: Id) {
  private lazy val row = TaskQuery.findById(taskId).get
  lazy val task: Task = Task(row.taskName)
  lazy val inputJson: JsObject = JsonConverter.fromDbObject(row.taskInput)
}

case class Task(name: String)
