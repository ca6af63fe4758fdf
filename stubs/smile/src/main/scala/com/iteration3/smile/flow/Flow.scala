// Stand-in for the framework "Smile" (flows): the flow definitions, read from the settings since no
// module here defines flows, and what a module declares of its flows and processors.
package com.iteration3.smile.flow

import com.iteration3.smile.Message
import com.iteration3.smile.domain.Processor
import com.typesafe.config.ConfigFactory

import scala.collection.JavaConverters._

/** A task message whose sender is kept. */
trait DoTask extends Message

case class FlowTask(fqName: String, name: String)

/** A flow: its fully qualified name ("Module::Flow") and its tasks. */
case class Flow(fqName: String, realTaskList: List[FlowTask]) {
  def name: String = fqName.split("::").last
}

object Flow {
  /** Every flow of the settings' "flows" list, in its order. */
  def getAllFlows: List[Flow] = ConfigFactory.load().getConfigList("flows").asScala.toList.map { flow =>
    val fqName = flow.getString("fqName")
    Flow(fqName, flow.getStringList("tasks").asScala.toList.map(task => FlowTask(s"$fqName.$task", task)))
  }

  def getFlow(fqFlowName: String): Option[Flow] = getAllFlows.find(_.fqName == fqFlowName)
}

trait FlowMetaData {
  def processorMap: Map[String, Processor] = Map()
}
