/*
 * Holds one flow's dashboard figures (three names, three daily or active counts and a task list)
 * and converts them to and from JSON with Play JSON. The companion's implicit writer feeds toJson,
 * and its reader feeds fromJson. Every field but taskList must be present when reading.
 */
package com.quamevex.browserdata.data

import com.iteration3.smile.{ Jsonable, PropertyCollection, JsonReader, IntReads }
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * taskList defaults to an empty list, matching what the reader gives when the key is absent.
 */
case class BrowserFlowDashboardSummary(fqFlowName: String,
                                        flowName: String,
                                        teamCode: String,
                                        activeCount: Int,
                                        createdTodayCount: Int,
                                        completedTodayCount: Int,
                                        taskList: List[BrowserDashboardTask] = List[BrowserDashboardTask]()) extends PropertyCollection with Jsonable {

  /**
   * Json.toJson resolves the companion's implicit jsonWrites, whose writes builds a JsObject, so
   * the cast succeeds.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * Only the reference fields are null-checked; the Int counts cannot be null. A null teamCode
   * prints as "teamCode=null" instead of throwing.
   */
  override def toString() = s"BrowserFlowDashboardSummary(${if(fqFlowName eq null) "fqFlowName=null" else "fqFlowName="+fqFlowName.toString()},${if(flowName eq null) "flowName=null" else "flowName="+flowName.toString()},${if(teamCode eq null) "teamCode=null" else "teamCode="+teamCode.toString()},activeCount=${activeCount.toString()},createdTodayCount=${createdTodayCount.toString()},completedTodayCount=${completedTodayCount.toString()},${if(taskList eq null) "taskList=null" else "taskList="+taskList.toString()})"
}

object BrowserFlowDashboardSummary extends JsonReader[BrowserFlowDashboardSummary] {

  implicit val jsonWrites: Writes[BrowserFlowDashboardSummary] = new Writes[BrowserFlowDashboardSummary] {

    // Every field is emitted, so an empty taskList is written as [] rather than omitted.
    override def writes(me: BrowserFlowDashboardSummary): JsObject = Json.obj(
      "fqFlowName" -> me.fqFlowName,
      "flowName" -> me.flowName,
      "teamCode" -> me.teamCode,
      "activeCount" -> me.activeCount,
      "createdTodayCount" -> me.createdTodayCount,
      "completedTodayCount" -> me.completedTodayCount,
      "taskList" -> Json.toJson(me.taskList)
    )
  }

  /**
   * validate never throws on bad input; a missing or mistyped field comes back as a JsError naming
   * its path.
   */
  override def fromJson(json: JsValue) = json.validate[BrowserFlowDashboardSummary](jsonReads);

  // a missing taskList reads as an empty list
  implicit val jsonReads: Reads[BrowserFlowDashboardSummary] = (
    (JsPath \ "fqFlowName").read[String] and
      (JsPath \ "flowName").read[String] and
      (JsPath \ "teamCode").read[String] and
      (JsPath \ "activeCount").read[Int] and
      (JsPath \ "createdTodayCount").read[Int] and
      (JsPath \ "completedTodayCount").read[Int] and
      (JsPath \ "taskList").readNullable[List[BrowserDashboardTask]].map(_.getOrElse(List[BrowserDashboardTask]()))
    ) (BrowserFlowDashboardSummary.apply _)

}
