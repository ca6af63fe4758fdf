// Stand-in for the framework "Smile" (package level): ids, time, logging.
package com.iteration3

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
}
