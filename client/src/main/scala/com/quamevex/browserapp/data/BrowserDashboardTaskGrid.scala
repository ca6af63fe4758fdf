/*
 * Holds one grid row of task counts (ready, allocated, started, completed) for a task within a
 * team's flow, as a native JavaScript object. toJson copies the fields into a fresh plain literal,
 * and the companion rebuilds rows from dynamic JSON. The companion's from converts any value with
 * a ToJs instance and then reuses fromDynamic. schemaInfo describes the same seven fields with
 * display hints.
 */
package com.quamevex.browserapp.data
import scala.scalajs.js
import js.annotation._
import com.iteration3.solbenor._

@ScalaJSDefined
class BrowserDashboardTaskGrid (var teamCode: String = null,
				var fqFlowName: String = null,
				var taskName: String = null,
				var readyCount: Int = 0,
				var allocatedCount: Int = 0,
				var startedCount: Int = 0,
				var completedCount: Int = 0) extends js.Object{

	def asDynamic = this.asInstanceOf[js.Dynamic]

// <>--------------------------------------------------------------------<> //
// Utility Methods                                                          //
// <>--------------------------------------------------------------------<> //

	def toJson:js.Dynamic = {
		val ret = js.Dynamic.literal()
		ret.teamCode = teamCode
		ret.fqFlowName = fqFlowName
		ret.taskName = taskName
		ret.readyCount = readyCount
		ret.allocatedCount = allocatedCount
		ret.startedCount = startedCount
		ret.completedCount = completedCount
		ret
	}
}

@ScalaJSDefined
object BrowserDashboardTaskGrid extends js.Object{
	def createNew():BrowserDashboardTaskGrid = new BrowserDashboardTaskGrid()

	/**
	 * Each field is read only when it is neither undefined nor null. Otherwise strings fall back
	 * to null and counts to 0, so {readyCount: null} yields readyCount 0, matching the constructor
	 * defaults.
	 */
	def fromDynamic(json: js.Dynamic):BrowserDashboardTaskGrid = {
		new BrowserDashboardTaskGrid(
			if(!js.isUndefined(json.teamCode) && json.teamCode != null) json.teamCode.asInstanceOf[String] else null,
			if(!js.isUndefined(json.fqFlowName) && json.fqFlowName != null) json.fqFlowName.asInstanceOf[String] else null,
			if(!js.isUndefined(json.taskName) && json.taskName != null) json.taskName.asInstanceOf[String] else null,
			if(!js.isUndefined(json.readyCount) && json.readyCount != null) json.readyCount.asInstanceOf[Int] else 0,
			if(!js.isUndefined(json.allocatedCount) && json.allocatedCount != null) json.allocatedCount.asInstanceOf[Int] else 0,
			if(!js.isUndefined(json.startedCount) && json.startedCount != null) json.startedCount.asInstanceOf[Int] else 0,
			if(!js.isUndefined(json.completedCount) && json.completedCount != null) json.completedCount.asInstanceOf[Int] else 0
		)		
	}
	
	/**
	 * Needs an implicit ToJs[T] in scope, and inherits fromDynamic's defaulting for missing
	 * fields.
	 */
	def from[T: ToJs](t:T):BrowserDashboardTaskGrid = {
		fromDynamic(implicitly[ToJs[T]].toJs(t))
	}
	
	/**
	 * The text is parsed on every call, so each caller gets a new object. The hidden fragment is
	 * spliced into the extra blocks of teamCode and fqFlowName, and the counts carry a title,
	 * actionId and formatter.
	 */
	def schemaInfo():js.Object = {
	js.JSON.parse("""{
	 "title" : "BrowserDashboardTaskGrid",
	 "type": "object",
	 "properties": {
	  	
	"teamCode": {
    "type": "String" 
    
    , "extra": {"""+hidden+"""} 
    	}
    ,
	"fqFlowName": {
    "type": "String" 
    
    , "extra": {"""+hidden+"""} 
    	}
    ,
	"taskName": {
    "type": "String" 
    
    , "extra": { "width":"30%"} 
    	}
    ,
	"readyCount": {
    "type": "Int" 
    
    , "extra": { "title":"#Ready","actionId" : "searchReadyTasks", "formatter" : "BrowserUtil.taskReadyCount"} 
    	}
    ,
	"allocatedCount": {
    "type": "Int" 
    
    , "extra": { "title":"#Allocated","actionId" : "searchAllocatedTasks", "formatter" : "BrowserUtil.taskAllocatedCount"} 
    	}
    ,
	"startedCount": {
    "type": "Int" 
    
    , "extra": { "title":"#Started","actionId" : "searchStartedTasks", "formatter" : "BrowserUtil.taskStartedCount"} 
    	}
    ,
	"completedCount": {
    "type": "Int" 
    
    , "extra": { "title":"#Completed","actionId" : "searchCompletedTasks", "formatter" : "BrowserUtil.taskCompletedCount"} 
    	}
    	 
	 }, 	 
	 "required": [	 "teamCode",	 "fqFlowName",	 "taskName",	 "readyCount",	 "allocatedCount",	 "startedCount",	 "completedCount"	 ]
	 }
	""").asInstanceOf[js.Object]	}
	
	/**
	 * Must stay a valid JSON member, since it is concatenated inside braces before parsing.
	 */
	private def hidden = "\"visible\" : false"
	
}
