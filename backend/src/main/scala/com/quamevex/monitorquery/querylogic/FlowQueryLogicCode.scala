/*
 * Answers flow queries through the monitormongo FlowQuery and TagQuery helpers.
 */
package com.quamevex.monitorquery.querylogic

import com.iteration3.smile.Id
import com.quamevex.monitordata.data.Tag
import com.quamevex.monitormongo.flow.FlowQuery
import com.quamevex.monitormongo.tag.TagQuery

class FlowQueryLogicCode extends FlowQueryLogic {
  override def flowIdExists(flowId: Id): Boolean = {
    FlowQuery.idExists(flowId)
  }

  override def getFlowTagList(flowId: Id): List[Tag] = {
    // Rows are grouped by key, one Tag per distinct key: rows (env,a), (env,b) become Tag(env,
    // List(a, b)); no rows gives an empty list, and the order of keys is not fixed.
    TagQuery()
      .flowId.is(flowId)
      .find()
      .groupBy(_.key)
      .map { case (key, rowList) => new Tag(key, rowList.map(_.value)) }
      .toList
  }

}
