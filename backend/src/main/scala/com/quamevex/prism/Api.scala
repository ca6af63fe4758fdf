package com.quamevex.prism

import com.iteration3.smile.flow.Flow

/**
 * What the client side is offered of the flows.
 */
object ClientApi {
  /** Every defined flow, in the order of the definitions. */
  def getAllFqFlowNames: List[String] = Flow.getAllFlows.map(_.fqName)
}

object SmileApi {
  def getFlow(fqFlowName: String): Option[Flow] = Flow.getFlow(fqFlowName)
}
