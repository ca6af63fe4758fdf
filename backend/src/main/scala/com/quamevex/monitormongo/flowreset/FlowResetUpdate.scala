/*
 * Builds an update on the flow-reset collection's typed fields and passes the update map, options
 * and ps string unchanged to the library Update base.
 */
package com.quamevex.monitormongo.flowreset

import java.util.{ LinkedHashMap => juLinkedHashMap, Map => juMap }
import com.iteration3.smile.mongo.query.{Update, UpdateOptionsBuilder}

/**
 * Defaults start from an empty, insertion-ordered update map and fresh options.
 */
class FlowResetUpdate(
 update: juMap[java.lang.String, Object] = new juLinkedHashMap[java.lang.String, Object](),
 options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
 ps:String = "")
extends Update[FlowResetCollectionTypes](update, options, ps) {

 
 lazy val _id = fieldId("_id")
 lazy val newFlowId = fieldId("newFlowId")
 lazy val oldFlowId = fieldId("oldFlowId")

}
object FlowResetUpdate {
 def apply() = new FlowResetUpdate()
}
