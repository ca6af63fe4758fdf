/*
 * Holds one task's ready, allocated, started and completed counts within a team's flow, and
 * converts it to and from Play JSON. Writer and reader use the same seven keys, so output from
 * toJson can be parsed back by fromJson.
 */
package com.quamevex.browserdata.data

import play.api.libs.json.JsObject

import com.iteration3.smile._
import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

object BrowserDashboardTask extends JsonReader[BrowserDashboardTask]
{
    implicit val jsonWrites = new Writes[BrowserDashboardTask]
    {
        def writes(me: BrowserDashboardTask) = Json.obj(
            "teamCode" -> Json.toJson(me.teamCode),
            "fqFlowName" -> Json.toJson(me.fqFlowName),
            "taskName" -> Json.toJson(me.taskName),
            "readyCount" -> Json.toJson(me.readyCount),
            "allocatedCount" -> Json.toJson(me.allocatedCount),
            "startedCount" -> Json.toJson(me.startedCount),
            "completedCount" -> Json.toJson(me.completedCount)
        )
    }
    /**
     * Gives a JsError instead of throwing when a key is missing or has the wrong type, for example
     * readyCount sent as the string "3".
     */
    def fromJson(json: JsValue): JsResult[BrowserDashboardTask] = json.validate[BrowserDashboardTask]
    /**
     * The reads are passed to apply by position, so their order must match the constructor's
     * parameters. Swapping two Int reads would quietly swap the counts.
     */
    implicit val jsonReads: Reads[BrowserDashboardTask] =
    (
        (JsPath \ "teamCode").read[String] and
        (JsPath \ "fqFlowName").read[String] and
        (JsPath \ "taskName").read[String] and
        (JsPath \ "readyCount").read[Int] and
        (JsPath \ "allocatedCount").read[Int] and
        (JsPath \ "startedCount").read[Int] and
        (JsPath \ "completedCount").read[Int]
    )(BrowserDashboardTask.apply _)
}

case class BrowserDashboardTask(teamCode: String, fqFlowName: String, taskName: String, readyCount: Int, allocatedCount: Int,
                                startedCount: Int, completedCount: Int) extends PropertyCollection with Jsonable
{
    /**
     * The cast holds because jsonWrites builds its result with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Null strings print as "teamCode=null" instead of throwing. The Int counts cannot be null.
     */
    override def toString(): String = "BrowserDashboardTask(" +
        (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
        "readyCount=" + readyCount + "," +
        "allocatedCount=" + allocatedCount + "," +
        "startedCount=" + startedCount + "," +
        "completedCount=" + completedCount + ")"
}
