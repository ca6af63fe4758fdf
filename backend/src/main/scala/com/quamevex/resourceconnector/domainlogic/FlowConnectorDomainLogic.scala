package com.quamevex.resourceconnector.domainlogic

import com.typesafe.config.ConfigFactory

import scala.collection.JavaConverters._

/**
 * The teams connected to each flow, from the settings' teamConnections (team code -> fully
 * qualified flow name): a flow may have many teams, a team has one flow.
 */
class FlowConnectorDomainLogic {

  private lazy val connections: List[(String, String)] = {
    val teams = ConfigFactory.load().getConfig("teamConnections")
    teams.root.keySet.asScala.toList.sorted.map(teamCode => teamCode -> teams.getString(teamCode))
  }

  def getTeamCodes(fqFlowName: String): List[String] = connections.filter(_._2 == fqFlowName).map(_._1)

  def getFqFlowName(teamCode: String): Option[String] = connections.find(_._1 == teamCode).map(_._2)
}
