/*
 * Fetches flow dashboard summaries from the reader backend, converts them into a JavaScript array
 * and emits it on the dashboard bus. Error responses and failed calls end in toasts instead.
 */
package com.quamevex.browserapp.actions

import com.quamevex.browserapp.data.BrowserFlowDashboardSummary
import com.quamevex.browserapp.bus.BrowserDashboardBus
import com.quamevex.browserapp.service.browserdashboardreader._
import com.iteration3.solbenor._
import scala.concurrent.ExecutionContext.Implicits.global
import com.iteration3.solbenor.ClientErrors
import com.iteration3.solbenor.ClientExceptions
import com.iteration3.solbenor.Forbidden
import com.iteration3.solbenor.ServerTimeout
import com.iteration3.solbenor.Unauthorized
import com.iteration3.solbenor.util.Toastr

import scala.scalajs.js.JSConverters._
import scala.util.Failure

object BrowserDashboardActionsCode {

  /**
   * Each invocation of the returned function sends a new backend request.
   */
  def loadBrowserFlowDashboardSummaryList: () => Unit = () => {
    // A failed Future shows its message in an error toast; only a successful one reaches the
    // handler below.
    BrowserDashboardReaderBackend.getBrowserFlowDashboardSummaryList() andThen {
      case Failure(ex) => Toastr.error("Error : " + ex.getMessage)
    } onSuccess {
      case (_, Right(outputList)) =>
        // Each output is serialized with toJson and rebuilt by fromDynamic; an empty list still
        // emits an empty array.
        val list = outputList.map(output => BrowserFlowDashboardSummary.fromDynamic(output.toJson)).toJSArray
        BrowserDashboardBus.emitBrowserFlowDashboardSummaryListLoaded(list)
      case (_, Left(error)) =>
        handleErrorMessage(error)
    }
  }

  /**
   * Maps each error kind to one toast; client errors and exceptions join their messages with
   * newlines, and only exceptions get the prefix.
   */
  private def handleErrorMessage(error: ErrorResponse): Unit = {
    error match {
      case ClientErrors(list) =>
        Toastr.error(list.map(_.message).mkString("\n"))
      case ClientExceptions(list) =>
        Toastr.error("Error : " + list.map(_.message).mkString("\n"))
      case Forbidden() =>
        Toastr.error("You are not Authorized")
      case Unauthorized() =>
        Toastr.error("You are not Authorized")
      case ServerTimeout() =>
        Toastr.error("Server is not responding; Try again later")
      // Any other error kind is dropped without a toast.
      case _ =>
    }
  }

}
