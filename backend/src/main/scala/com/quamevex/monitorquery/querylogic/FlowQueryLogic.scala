/*
 * Query contract for flows: checking that a flow id exists and listing its tags.
 */
package com.quamevex.monitorquery.querylogic

import com.iteration3.smile.Id
import com.quamevex.monitordata.data.Tag

trait FlowQueryLogic {
  def flowIdExists(flowId: Id): Boolean
  def getFlowTagList(flowId: Id): List[Tag]
}
