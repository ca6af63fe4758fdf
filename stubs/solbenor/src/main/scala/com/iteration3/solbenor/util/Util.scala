// Stand-in for the framework's Scala.js client utilities: the event bus between UI components
// and the toast messages.
package com.iteration3.solbenor.util

import scala.collection.mutable
import scala.scalajs.js

object EventBus {
  private val handlers = mutable.Map[String, List[js.Function]]()

  def emit(event: String, payload: js.Any): Unit =
    handlers.getOrElse(event, Nil).foreach(_.asInstanceOf[js.Dynamic](payload))

  def on(event: String, handler: js.Function): Unit =
    handlers(event) = handlers.getOrElse(event, Nil) :+ handler

  def off(event: String): Unit = handlers -= event
}

/** Hands the text to the page's toastr when there is one; otherwise writes it to the console. */
object Toastr {
  def error(msg: String): Unit =
    if (js.isUndefined(js.Dynamic.global.toastr)) js.Dynamic.global.console.error(msg)
    else js.Dynamic.global.toastr.error(msg)
}
