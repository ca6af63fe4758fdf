/*
 * Holds per-flow statistics on the Scala.js client and converts them to and from plain JavaScript
 * objects. Scalar fields are exported to JavaScript directly, while the state-count list is
 * exposed and serialized as a JavaScript array, each element going through StateCount's own toJson
 * and fromJson. The implicit ToJs and FromJs instances route generic conversion through these two
 * methods.
 */
package solbenor.com.quamevex.valeyreaddata.data

import scala.annotation.meta.field
import scala.scalajs.js
import js.annotation._
import js.JSConverters._
import js.Dynamic.{ literal => expr }
import com.iteration3.solbenor.{ToJs, FromJs}

case class FlowStats
(
  @(JSExport @field) fqFlowName: String,
  @(JSExport @field) moduleName: String,
  @(JSExport @field) flowName: String,
  @(JSExport @field) completedToday: Int,
  @(JSExport @field) cancelledToday: Int,
  stateCountMap: List[StateCount] = Nil
) {
  // Exposed to JavaScript as the "stateCountMap" property
  @JSExport("stateCountMap")
  def stateCountMapJS: js.Array[StateCount] = stateCountMap.toJSArray

  /**
   * Builds a fresh object literal field by field under the same names that fromJson reads, so
   * toJson output parses back.
   */
  def toJson: js.Dynamic = {
    val ret = expr()

    ret.updateDynamic("fqFlowName")(fqFlowName)
    ret.updateDynamic("moduleName")(moduleName)
    ret.updateDynamic("flowName")(flowName)
    ret.updateDynamic("completedToday")(completedToday)
    ret.updateDynamic("cancelledToday")(cancelledToday)
    // Nested entries become an array of their own JSON objects, not Scala instances.
    ret.updateDynamic("stateCountMap")(stateCountMap.map(_.toJson).toJSArray)

    ret
  }

  /**
   * Prints each field as name=value, showing name=null for null strings or list.
   */
  override def toString(): String =
    "FlowStats(" +
      (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
      (if (moduleName == null) "moduleName=null" else "moduleName=" + moduleName.toString) + "," +
      (if (flowName == null) "flowName=null" else "flowName=" + flowName.toString) + "," +
      ("completedToday=" + completedToday.toString) + "," +
      ("cancelledToday=" + cancelledToday.toString) + "," +
      (if (stateCountMap == null) "stateCountMap=null" else "stateCountMap=" + stateCountMap.toString) +
      ")"
}

object FlowStats {
  def fromJson(json: js.Dynamic) = {
    // A null or undefined stateCountMap yields Nil, so JSON lacking that key still parses.
    FlowStats(
      json.fqFlowName.asInstanceOf[String],
      json.moduleName.asInstanceOf[String],
      json.flowName.asInstanceOf[String],
      json.completedToday.asInstanceOf[Int],
      json.cancelledToday.asInstanceOf[Int],
      if( json.stateCountMap!=null && !js.isUndefined(json.stateCountMap) ) json.stateCountMap.asInstanceOf[js.Array[js.Dynamic]].toList.map { StateCount.fromJson(_) } else Nil
    )
  }

  implicit val toJs: ToJs[FlowStats] = new ToJs[FlowStats] { def toJs(t: FlowStats)   = t.toJson }
  implicit val fromJs: FromJs[FlowStats] = new FromJs[FlowStats] { def fromJs(js1: js.Dynamic) = fromJson(js1) }
}
