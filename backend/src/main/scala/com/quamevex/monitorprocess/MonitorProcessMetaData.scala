/*
 * Describes the monitor module to the flow framework: it has no projectors or flows, two
 * processors keyed by short name, and a RabbitMQ gateway that opens connections to the configured
 * host and port.
 */
package com.quamevex.monitorprocess

import com.iteration3.Smile
import com.iteration3.smile.query.Projector
import com.iteration3.smile.temporal.RabbitGateway
import com.quamevex.monitorprocess.processor.background.BackgroundProcessor
import com.quamevex.monitorprocess.processor.mailsupport.MailSupportProcessor
import com.rabbitmq.client.{Connection, ConnectionFactory}
import com.iteration3.smile.domain.Processor
import com.iteration3.smile.flow.{Flow, FlowMetaData}

object MonitorProcessMetaData extends FlowMetaData {

  val viewObjectMap = Map[String, Projector]()

  val flowList = List[Flow]()

  /**
   * Being a def, the map is rebuilt and both processors fetched from Smile on every call.
   */
  override def processorMap = Map[String, Processor](
    "Background" -> Smile.grab[BackgroundProcessor],
    "MailSupport" -> Smile.grab[MailSupportProcessor]
  )

  def rabbitGateWay: RabbitGateway = MonitorProcessRabbitGateway
}

object MonitorProcessRabbitGateway extends RabbitGateway {
  def createConnection(): Connection = {
    val conf = MonitorProcessObject.conf
    // Missing keys fall back to localhost and 5672, RabbitMQ's default port; with only rabbit.host
    // set, connections use that host on 5672.
    val host = conf.getString("rabbit.host").getOrElse("localhost")
    val port = conf.getInt("rabbit.port").getOrElse(5672)

    val factory = new ConnectionFactory()
    factory.setHost(host)
    factory.setPort(port)
    // A new factory and connection are made on each call.
    factory.newConnection()
  }
}
