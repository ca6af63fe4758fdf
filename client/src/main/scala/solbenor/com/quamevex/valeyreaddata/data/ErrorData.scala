/*
 * Holds an error record and converts it to and from plain JavaScript objects. Option and List
 * fields reach JavaScript through exported getters that turn them into undefined-or values and JS
 * arrays. toJson builds an object that leaves out absent optional fields and writes createdTime as
 * an ISO string. fromJson reads such an object back, turning null or undefined fields into None or
 * Nil. The companion's implicit ToJs and FromJs instances both delegate to these two methods.
 */
package solbenor
package com.quamevex.valeyreaddata.data

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.annotation._
import js.JSConverters._

import _root_.com.iteration3.solbenor.{FromJs, ToJs}

/**
 * Only errorType and createdTime are exported directly as fields; the other fields go out through
 * the converting getters below under their own names.
 */
case class ErrorData
(
  @(JSExport @field)
  val errorType:String,

  val summary:Option[String] = None,

  val details:Option[String] = None,

  val constraintList: List[String] = Nil,

  @(JSExport @field)
  val createdTime:js.Date,

  val isHistory: Option[Boolean] = None,

  val outputData: Option[String] = None
  ) {

  @JSExport("summary")
  def summaryJS:js.UndefOr[String] = summary.orUndefined

  @JSExport("details")
  def detailsJS:js.UndefOr[String] = details.orUndefined

  @JSExport("constraintList")
  def constraintListJS:js.Array[String] = constraintList.toJSArray

  @JSExport("isHistory")
  def isHistoryJS:js.UndefOr[Boolean] = isHistory.orUndefined

  @JSExport("outputData")
  def outputDataJS:js.UndefOr[String] = outputData.orUndefined

  def toJson:js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("errorType")(errorType)
    // An absent optional is left off the object rather than written as null, so summary=None
    // produces no "summary" key and fromJson reads it back as None.
    if (summary.isDefined) ret.updateDynamic("summary")(summary.get)
    if (details.isDefined) ret.updateDynamic("details")(details.get)
    // The list is always written, so an empty list becomes [] and the key is always present.
    ret.updateDynamic("constraintList")(constraintList.toJSArray)
    // Stored as a string so that fromJson can rebuild the date by passing it to the js.Date
    // constructor.
    ret.updateDynamic("createdTime")(createdTime.toISOString())
    if (isHistory.isDefined) ret.updateDynamic("isHistory")(isHistory.get)
    if (outputData.isDefined) ret.updateDynamic("outputData")(outputData.get)
    ret
  }

  /**
   * Prints each field as name=value, writing name=null for a null reference.
   */
  override def toString():String = "ErrorData(" + (if (errorType == null) "errorType=null" else "errorType=" + errorType.toString) + "," + (if (summary == null) "summary=null" else "summary=" + summary.toString) + "," + (if (details == null) "details=null" else "details=" + details.toString) + "," + (if (constraintList == null) "constraintList=null" else "constraintList=" + constraintList.toString) + "," + (if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," + "isHistory=" + isHistory.toString + "," + (if (outputData == null) "outputData=null" else "outputData=" + outputData.toString) + ")"

}

object ErrorData {

  implicit val toJs = new ToJs[ErrorData] { def toJs(t:ErrorData) = t.toJson }

  implicit val fromJs = new FromJs[ErrorData] { def fromJs(js1:js.Dynamic):ErrorData = ErrorData.fromJson(js1) }

  /**
   * Each optional field is kept only when it is neither null nor undefined; otherwise it becomes
   * None, or Nil for the list.
   */
  def fromJson(json:js.Dynamic):ErrorData = {
    new ErrorData(
      errorType = json.selectDynamic("errorType").asInstanceOf[String],
      summary   = if (json.selectDynamic("summary")!=null && !js.isUndefined(json.selectDynamic("summary")))
                    json.selectDynamic("summary").asInstanceOf[js.UndefOr[String]].toOption
                  else None,
      details   = if (json.selectDynamic("details")!=null && !js.isUndefined(json.selectDynamic("details")))
                    json.selectDynamic("details").asInstanceOf[js.UndefOr[String]].toOption
                  else None,
      constraintList = {
        if (json.selectDynamic("constraintList")!=null && !js.isUndefined(json.selectDynamic("constraintList")))
          // Copies the JS array's elements into an immutable Scala List.
          json.selectDynamic("constraintList").asInstanceOf[js.Array[String]].toList
        else
          Nil
      },
      createdTime = new js.Date(json.selectDynamic("createdTime").asInstanceOf[String]),
      isHistory = if (json.selectDynamic("isHistory")!=null && !js.isUndefined(json.selectDynamic("isHistory")))
                    json.selectDynamic("isHistory").asInstanceOf[js.UndefOr[Boolean]].toOption
                  else None,
      outputData = if (json.selectDynamic("outputData")!=null && !js.isUndefined(json.selectDynamic("outputData")))
                    json.selectDynamic("outputData").asInstanceOf[js.UndefOr[String]].toOption
                  else None
    )
  }
}
