// Stand-in for the framework "Smile" (timers and the message bus): a module's timer system, which
// has no timers in this code, and the RabbitMQ connection a module opens.
package com.iteration3.smile.temporal

import com.iteration3.smile.appLogger
import com.rabbitmq.client.Connection

class TimerSystem(moduleName: String) {
  def start(): Unit = appLogger.info(s"timers of $moduleName started")
  def stop(): Unit = appLogger.info(s"timers of $moduleName stopped")
}

trait RabbitGateway {
  def createConnection(): Connection
}
