// Stand-in for the framework "Smile" (package level): ids, time, logging, and the implicit
// helpers that the code uses after importing the package.
package com.iteration3

import java.io.{PrintWriter, StringWriter}

package object smile {

  type Id = org.bson.types.ObjectId

  type DateTime = primitive.DateTime
  val DateTime = primitive.DateTime

  object appLogger {
    private val logger = java.util.logging.Logger.getLogger("application")
    def info(msg: => String): Unit = logger.info(msg)
    def warn(msg: => String): Unit = logger.warning(msg)
    def error(msg: => String): Unit = logger.severe(msg)
  }

  implicit class OptionOfValue[T](val value: T) extends AnyVal {
    def option: Option[T] = Option(value)
  }

  implicit class StackTraceOfThrowable(val throwable: Throwable) extends AnyVal {
    def stackTraceString: String = {
      val text = new StringWriter
      throwable.printStackTrace(new PrintWriter(text))
      text.toString
    }
  }
}
