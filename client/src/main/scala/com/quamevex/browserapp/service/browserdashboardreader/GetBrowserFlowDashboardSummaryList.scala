/*
 * Defines the fieldless request input for the dashboard summary list call, plus ToJs and FromJs
 * instances that delegate to toJson and fromJson.
 */
package com.quamevex.browserapp.service.browserdashboardreader

import com.iteration3.solbenor.{
  FromJs,
  ToJs
}

import scala.scalajs.js
import js.Dynamic.{literal => l}

object GetBrowserFlowDashboardSummaryList {

  case class Input(
  
  ) {
    def toJson: js.Dynamic = {
      val ret = l()
    
      ret
    }
  }

  object Input {

    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(js1: js.Dynamic): Input = fromJson(js1)
    }

    /**
     * Ignores its argument, so any JSON object yields the same empty Input.
     */
    def fromJson(json: js.Dynamic): Input = {
      Input(
      
      )
    }
  }
}
