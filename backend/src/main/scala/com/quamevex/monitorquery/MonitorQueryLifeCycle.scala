/*
 * Starts all projections when the server starts and stops them when it stops.
 */
package com.quamevex.monitorquery

class MonitorQueryLifeCycle extends MonitorQueryLifeCycleTrait {

  override def onServerStart(): Unit = {
    startAllProjections()
  }

  override def onServerStop(): Unit = {
    stopAllProjections()
  }
}
