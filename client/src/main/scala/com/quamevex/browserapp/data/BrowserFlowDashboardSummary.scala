/*
 * Converts flow dashboard summaries between untyped JavaScript objects and a typed Scala.js object
 * with three string fields, three integer counts and a nested task list. Incoming data goes
 * through fromDynamic, or through from, which first turns any value with a ToJs instance into a
 * dynamic object. Outgoing data goes through toJson, which rebuilds a plain literal. schemaInfo
 * describes the same seven fields as a parsed JSON schema object.
 */
package com.quamevex.browserapp.data

import scala.scalajs.js
import scala.scalajs.js.Dynamic
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.ScalaJSDefined
import com.iteration3.solbenor.ToJs
import scala.scalajs.js.Object

@ScalaJSDefined
object BrowserFlowDashboardSummary extends js.Object {

   def createNew() : BrowserFlowDashboardSummary = new BrowserFlowDashboardSummary()

   /**
    * Absent and null fields are treated alike: strings fall back to null, counts to 0 and the task
    * list to an empty array. For example, {flowName: "x"} yields fqFlowName null, activeCount 0
    * and no tasks.
    */
   def fromDynamic(json : Dynamic ) = new BrowserFlowDashboardSummary(
      fqFlowName = (if (!js.isUndefined(json.fqFlowName) && json.fqFlowName != null) {
                    json.fqFlowName.asInstanceOf[String]
                 } else {
                     null
                 }),
      flowName = (if (!js.isUndefined(json.flowName) && json.flowName != null) {
                    json.flowName.asInstanceOf[String]
                 } else {
                     null
                 }),
      teamCode = (if (!js.isUndefined(json.teamCode) && json.teamCode != null) {
                    json.teamCode.asInstanceOf[String]
                 } else {
                     null
                 }),
      activeCount = (if (!js.isUndefined(json.activeCount) && json.activeCount != null) {
                    json.activeCount.asInstanceOf[Int]
                 } else {
                     0
                 }),
      createdTodayCount = (if (!js.isUndefined(json.createdTodayCount) && json.createdTodayCount != null) {
                    json.createdTodayCount.asInstanceOf[Int]
                 } else {
                     0
                 }),
      completedTodayCount = (if (!js.isUndefined(json.completedTodayCount) && json.completedTodayCount != null) {
                    json.completedTodayCount.asInstanceOf[Int]
                 } else {
                     0
                 }),
      taskList = (if (!js.isUndefined(json.taskList) && json.taskList != null) {
                    // Each element is converted by BrowserDashboardTaskGrid.fromDynamic, so nested
                    // tasks get the same null and absent defaulting.
                    json.taskList.asInstanceOf[js.Array[Dynamic]].map(item => BrowserDashboardTaskGrid.fromDynamic(item))
                 } else {
                     js.Array()
                 })
   )

   /**
    * Relies on the ToJs output having the field names that fromDynamic reads.
    */
   def from[T : ToJs](t : T): BrowserFlowDashboardSummary = fromDynamic(implicitly[ToJs[T]].toJs(t))

   /**
    * The schema marks taskList as optional, matching the empty-array default that fromDynamic
    * applies when the list is absent.
    */
   def schemaInfo() : Object = {
      js.JSON.parse(s"""  {
 "title" : "BrowserFlowDashboardSummary",
 "type": "object",
 "properties": {
   
"fqFlowName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"teamCode": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"activeCount": {
    "type": "Int" 
   
   , "extra": {}
        }
     ,
"createdTodayCount": {
    "type": "Int" 
   
   , "extra": {}
        }
     ,
"completedTodayCount": {
    "type": "Int" 
   
   , "extra": {}
        }
     ,
"taskList": {
    "type": "Array_com.quamevex.browserapp.data.BrowserDashboardTaskGrid" 
   
   , "extra": {}
        }
     
 },
 "required": [   "fqFlowName" , "flowName" , "teamCode" , "activeCount" , "createdTodayCount" , "completedTodayCount" ]
 }
      """).asInstanceOf[Object]
   }
}

/**
 * Constructor defaults match the fromDynamic fallbacks, so createNew gives the same result as
 * reading an empty object.
 */
@js.annotation.ScalaJSDefined
class BrowserFlowDashboardSummary (

    var fqFlowName : String  = null,

    var flowName : String  = null,

    var teamCode : String  = null,

    var activeCount : Int  = 0,

    var createdTodayCount : Int  = 0,

    var completedTodayCount : Int  = 0,

    var taskList : js.Array[BrowserDashboardTaskGrid]  = js.Array()

) extends js.Object {
   /**
    * Only reinterprets this same object, with no copy and no conversion of the tasks.
    */
   def asDynamic : Dynamic = this.asInstanceOf[Dynamic]
   def toJson : Dynamic = {
          val ret = Dynamic.literal()
             ret.updateDynamic("fqFlowName")(this.fqFlowName)
             ret.updateDynamic("flowName")(this.flowName)
             ret.updateDynamic("teamCode")(this.teamCode)
             ret.updateDynamic("activeCount")(this.activeCount)
             ret.updateDynamic("createdTodayCount")(this.createdTodayCount)
             ret.updateDynamic("completedTodayCount")(this.completedTodayCount)
            // Converts each task with its own toJson, so the whole result is made of plain
            // literals.
            ret.updateDynamic("taskList")(this.taskList.map(item=>item.toJson).toJSArray)
          ret
         }
}
