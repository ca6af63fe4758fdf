/*
 * Declares typed fields for changing "flow-error" documents, with the same keys as FlowErrorQuery.
 * Values set through these fields collect in the update map, and options and ps are passed
 * unchanged to the base Update.
 */
package com.quamevex.monitormongo.flowerror

import com.iteration3.smile.mongo.query._
import java.util.{LinkedHashMap, Map => JavaMap}
import com.quamevex.valey.enums._

class FlowErrorUpdate(
    update: JavaMap[String, AnyRef] = new LinkedHashMap[String, AnyRef](),
    options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
    ps: String = "")
  extends Update[FlowErrorCollectionTypes](update, options, ps) {

  lazy val _id = fieldId("_id")

  lazy val flowId = fieldId("flowId")

  lazy val state = fieldEnum[FlowState]("state")

  lazy val summary = fieldString("summary")

  lazy val details = fieldString("details")

  lazy val documentData = fieldBasicDBObject("documentData")

  lazy val constraintList = listField[String]("constraintList")

  lazy val errorTime = fieldDateTime("errorTime")

  lazy val errorDate = fieldCalendarDate("errorDate")

  lazy val isHistory = fieldBoolean("isHistory")

}

object FlowErrorUpdate {
  /**
   * Starts an empty update with default options and an empty ps.
   */
  def apply() = new FlowErrorUpdate
}
