/*
 * Holds one flow's details on the Scala.js client and makes its fields readable from JavaScript.
 * It also converts the details to and from plain JS objects. Required fields are exported
 * directly. The four optional fields reach JS through getters that give undefined when a value is
 * absent. toJson and the companion's fromJson are inverses: toJson writes the two times as ISO
 * strings and leaves out absent optional fields, and fromJson parses those strings back and maps
 * missing or null keys to None. The companion's implicit ToJs and FromJs instances route generic
 * conversion code to these two methods.
 */
package solbenor.com.quamevex.valeyreaddata.data

import com.iteration3.solbenor.{FromJs, ToJs}

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.JSExport
import scala.scalajs.js.{Date, UndefOr, isUndefined}

/**
 * The four Option parameters default to None, so callers may omit them. They have no field export
 * of their own and are reached from JS only through the getters below.
 */
case class FlowDetails(
                        @(JSExport@field) val flowId: String,
                        @(JSExport@field) val displayId: String,
                        @(JSExport@field) val flowName: String,
                        @(JSExport@field) val fqFlowName: String,
                        @(JSExport@field) val flowState: String,
                        @(JSExport@field) val isStuck: Boolean,
                        @(JSExport@field) val isSubFlow: Boolean,
                        sourceFlow: Option[FlowBasicData] = None,
                        parentFlow: Option[FlowBasicData] = None,
                        parentTask: Option[TaskBasicData] = None,
                        @(JSExport@field) val documentData: String,
                        @(JSExport@field) val createdTime: Date,
                        @(JSExport@field) val updatedTime: Date,
                        cancelReason: Option[String] = None
                      ) {
  // Optional values are exported to JS under their field names as undefined-or-value
  @JSExport("sourceFlow") def sourceFlowJS: UndefOr[FlowBasicData] = sourceFlow.orUndefined
  @JSExport("parentFlow") def parentFlowJS: UndefOr[FlowBasicData] = parentFlow.orUndefined
  @JSExport("parentTask") def parentTaskJS: UndefOr[TaskBasicData] = parentTask.orUndefined
  @JSExport("cancelReason") def cancelReasonJS: UndefOr[String] = cancelReason.orUndefined

  /**
   * Builds a new object on every call. An absent optional field gets no key at all, rather than a
   * null value. So a flow with no parent task yields an object where "parentTask" in the result is
   * false. Nested values are converted with their own toJson.
   */
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("flowId")(flowId)
    ret.updateDynamic("displayId")(displayId)
    ret.updateDynamic("flowName")(flowName)
    ret.updateDynamic("fqFlowName")(fqFlowName)
    ret.updateDynamic("flowState")(flowState)
    ret.updateDynamic("isStuck")(isStuck)
    ret.updateDynamic("isSubFlow")(isSubFlow)
    if (sourceFlow.isDefined) {
      ret.updateDynamic("sourceFlow")(sourceFlow.get.toJson)
    }
    if (parentFlow.isDefined) {
      ret.updateDynamic("parentFlow")(parentFlow.get.toJson)
    }
    if (parentTask.isDefined) {
      ret.updateDynamic("parentTask")(parentTask.get.toJson)
    }
    ret.updateDynamic("documentData")(documentData)
    // Dates are written as ISO-8601 text, such as 2020-01-02T03:04:05.000Z. fromJson feeds this
    // string back to the js.Date constructor.
    ret.updateDynamic("createdTime")(createdTime.toISOString())
    ret.updateDynamic("updatedTime")(updatedTime.toISOString())
    if (cancelReason.isDefined) {
      ret.updateDynamic("cancelReason")(cancelReason.get)
    }
    ret
  }

  /**
   * Checks every reference field for null before printing it, so a badly built instance still
   * prints. Option fields appear as Some(...) or None.
   */
  override def toString(): String =
    "FlowDetails(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
      (if (flowName == null) "flowName=null" else "flowName=" + flowName.toString) + "," +
      (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
      (if (flowState == null) "flowState=null" else "flowState=" + flowState.toString) + "," +
      ("isStuck=" + isStuck.toString) + "," +
      ("isSubFlow=" + isSubFlow.toString) + "," +
      (if (sourceFlow == null) "sourceFlow=null" else "sourceFlow=" + sourceFlow.toString) + "," +
      (if (parentFlow == null) "parentFlow=null" else "parentFlow=" + parentFlow.toString) + "," +
      (if (parentTask == null) "parentTask=null" else "parentTask=" + parentTask.toString) + "," +
      (if (documentData == null) "documentData=null" else "documentData=" + documentData.toString) + "," +
      (if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," +
      (if (updatedTime == null) "updatedTime=null" else "updatedTime=" + updatedTime.toString) + "," +
      (if (cancelReason == null) "cancelReason=null" else "cancelReason=" + cancelReason.toString) + ")"
}

object FlowDetails {

  /**
   * Reads each key from a JSON-shaped object. The required strings and booleans are cast with no
   * checks. For the optional keys, a missing key and an explicit null both become None. Times must
   * be strings that js.Date can parse, and an unparsable string gives an invalid Date rather than
   * an error.
   */
  def fromJson(json: js.Dynamic) = {
    new FlowDetails(json.selectDynamic("flowId").asInstanceOf[String],
      json.selectDynamic("displayId").asInstanceOf[String],
      json.selectDynamic("flowName").asInstanceOf[String],
      json.selectDynamic("fqFlowName").asInstanceOf[String],
      json.selectDynamic("flowState").asInstanceOf[String],
      json.selectDynamic("isStuck").asInstanceOf[Boolean],
      json.selectDynamic("isSubFlow").asInstanceOf[Boolean],
      if (json.selectDynamic("sourceFlow") != null && !isUndefined(json.selectDynamic("sourceFlow")))
        Some(FlowBasicData.fromJson(json.selectDynamic("sourceFlow")))
      else None,
      if (json.selectDynamic("parentFlow") != null && !isUndefined(json.selectDynamic("parentFlow")))
        Some(FlowBasicData.fromJson(json.selectDynamic("parentFlow")))
      else None,
      if (json.selectDynamic("parentTask") != null && !isUndefined(json.selectDynamic("parentTask")))
        Some(TaskBasicData.fromJson(json.selectDynamic("parentTask")))
      else None,
      json.selectDynamic("documentData").asInstanceOf[String],
      new js.Date(json.selectDynamic("createdTime").asInstanceOf[String]),
      new js.Date(json.selectDynamic("updatedTime").asInstanceOf[String]),
      if (json.selectDynamic("cancelReason") != null && !js.isUndefined(json.selectDynamic("cancelReason")))
        json.selectDynamic("cancelReason").asInstanceOf[UndefOr[String]].toOption
      else None
    )
  }

  /**
   * Lets generic code that asks for a ToJs[FlowDetails] serialize flows. It simply delegates to
   * toJson.
   */
  implicit val toJs = new ToJs[FlowDetails] {
    override def toJs(t: FlowDetails): js.Dynamic = t.toJson
  }

  /**
   * The reading counterpart, which delegates to fromJson, so both directions share a single
   * mapping.
   */
  implicit val fromJs = new FromJs[FlowDetails] {
    override def fromJs(json: js.Dynamic): FlowDetails = FlowDetails.fromJson(json)
  }
}
