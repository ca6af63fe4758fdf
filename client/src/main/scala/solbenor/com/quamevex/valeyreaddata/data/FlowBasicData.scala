/*
 * Holds a flow's identifiers, names, state and stuck flag as a Scala.js value whose fields are
 * exported to JavaScript, and converts it to and from plain JS objects. toJson writes one key per
 * field, and fromJson reads the same keys back. The companion's implicit ToJs and FromJs instances
 * just forward to those two methods, so generic code that needs either typeclass gets this same
 * key layout.
 */
package solbenor.com.quamevex.valeyreaddata.data

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.annotation.JSExport
import com.iteration3.solbenor.ToJs
import com.iteration3.solbenor.FromJs

case class FlowBasicData(
    @(JSExport @field)
    flowId: String,
    @(JSExport @field)
    displayId: String,
    @(JSExport @field)
    flowName: String,
    @(JSExport @field)
    fqFlowName: String,
    @(JSExport @field)
    flowState: String,
    @(JSExport @field)
    isStuck: Boolean) {

  /**
   * Builds a new JS object on every call, with each key named exactly as its field, which is what
   * fromJson relies on.
   */
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.flowId = js.Any.fromString(flowId)
    ret.displayId = js.Any.fromString(displayId)
    ret.flowName = js.Any.fromString(flowName)
    ret.fqFlowName = js.Any.fromString(fqFlowName)
    ret.flowState = js.Any.fromString(flowState)
    ret.isStuck = js.Any.fromBoolean(isStuck)
    ret
  }

  /**
   * Calling toString() on a null String field would throw, so each one prints "null" instead.
   * isStuck is a Boolean and cannot be null.
   */
  override def toString(): String = {
    "FlowBasicData(" +
      "flowId=" + { if (null == flowId) "null" else flowId.toString() } + "," +
      "displayId=" + { if (null == displayId) "null" else displayId.toString() } + "," +
      "flowName=" + { if (null == flowName) "null" else flowName.toString() } + "," +
      "fqFlowName=" + { if (null == fqFlowName) "null" else fqFlowName.toString() } + "," +
      "flowState=" + { if (null == flowState) "null" else flowState.toString() } + "," +
      "isStuck=" + isStuck.toString +
      ")"
  }

}

object FlowBasicData {
  implicit val toJs: ToJs[FlowBasicData] = new ToJs[FlowBasicData] {
    def toJs(t: FlowBasicData): js.Dynamic = {
      t.toJson
    }
  }

  /**
   * No type is declared, so this implicit's type is inferred from the anonymous FromJs subclass.
   */
  implicit val fromJs = new FromJs[FlowBasicData] {
    override def fromJs(js1: js.Dynamic): FlowBasicData = {
      FlowBasicData.fromJson(js1)
    }
  }

  /**
   * Keys read here must match those written by toJson, so fromJson(x.toJson) rebuilds an equal
   * value.
   */
  def fromJson(json: js.Dynamic): FlowBasicData = {
    // No key is checked for presence. Values are cast as read and passed in the constructor's
    // field order.
    FlowBasicData(
      json.flowId.asInstanceOf[String],
      json.displayId.asInstanceOf[String],
      json.flowName.asInstanceOf[String],
      json.fqFlowName.asInstanceOf[String],
      json.flowState.asInstanceOf[String],
      json.isStuck.asInstanceOf[Boolean])
  }

}
