// Stand-in for the Scala.js client part of the framework ("Smile"), which is not in this code:
// the JS conversion type classes, the back-end call and its error answers.
package com.iteration3.solbenor

import org.scalajs.dom.ext.{Ajax, AjaxException}
import org.scalajs.dom.raw.XMLHttpRequest

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.scalajs.js
import scala.util.Try

trait ToJs[T] { def toJs(t: T): js.Dynamic }

trait FromJs[T] { def fromJs(js1: js.Dynamic): T }

case class ErrorMessage(message: String)

sealed trait ErrorResponse
case class ClientErrors(list: List[ErrorMessage]) extends ErrorResponse
case class ClientExceptions(list: List[ErrorMessage]) extends ErrorResponse
case class Forbidden() extends ErrorResponse
case class Unauthorized() extends ErrorResponse
case class ServerTimeout() extends ErrorResponse

object BackendService {

  /**
   * GETs url with the input's fields as the query string and decodes the JSON array answered
   * into A. B, C and flag are not used by this stand-in.
   */
  def getMany[A, B, C, I](url: String, input: I, flag: Boolean)(implicit toJs: ToJs[I], fromJs: FromJs[A])
  : Future[(XMLHttpRequest, Either[ErrorResponse, List[A]])] = {
    val json = toJs.toJs(input)
    val query = js.Object.keys(json.asInstanceOf[js.Object])
      .map(k => k + "=" + js.URIUtils.encodeURIComponent(json.selectDynamic(k).toString)).mkString("&")
    Ajax.get(if (query.isEmpty) url else url + "?" + query).map { xhr =>
      (xhr, Right(js.JSON.parse(xhr.responseText).asInstanceOf[js.Array[js.Dynamic]].toList.map(fromJs.fromJs)))
    }.recover { case AjaxException(xhr) =>
      (xhr, Left(xhr.status match {
        case 0 => ServerTimeout()
        case 400 => ClientErrors(messages(xhr))
        case 401 => Unauthorized()
        case 403 => Forbidden()
        case _ => ClientExceptions(messages(xhr))
      }))
    }
  }

  private def messages(xhr: XMLHttpRequest): List[ErrorMessage] =
    Try(js.JSON.parse(xhr.responseText).asInstanceOf[js.Array[js.Dynamic]].toList
      .map(m => ErrorMessage(m.message.asInstanceOf[String]))).getOrElse(List(ErrorMessage(xhr.statusText)))
}
