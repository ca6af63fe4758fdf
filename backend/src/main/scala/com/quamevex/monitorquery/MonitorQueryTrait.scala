/*
 * Gives the module its name, its configuration and its lifecycle, and defines a lifecycle base
 * class. On start, the base runs onStart and then, in server mode only, onServerStart; on stop, it
 * runs the same steps in reverse order. The projection helpers read the module configuration to
 * decide whether to start or stop the Monitor projector.
 */
package com.quamevex.monitorquery

import com.iteration3.Smile
import com.iteration3.smile.SmileModuleLifeCycle
import com.iteration3.smile.SmileModuleObject
import com.iteration3.smile.Conf

trait MonitorQueryTrait extends SmileModuleObject {
  val moduleName = "MonitorQuery"

  /**
   * Both values are lazy, so they are created on first access rather than at object construction.
   */
  lazy val conf: Conf        = Conf(moduleName)
  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[MonitorQueryLifeCycle]

}

class MonitorQueryLifeCycleTrait extends SmileModuleLifeCycle {

  def start(): Unit = {
    onStart()

    if (Smile.isServerMode) {
      onServerStart()
    }
  }

  def stop(): Unit = {
    if (Smile.isServerMode) {
      onServerStop()
    }

    onStop()
  }

  protected def onStart(): Unit = {}
  protected def onServerStart(): Unit = {}

  protected def onStop(): Unit = {}
  protected def onServerStop(): Unit = {}

    // The projector runs unless disabled in the module configuration
    def startAllProjections(): Unit = {
        // A missing key counts as true, so only an explicit false skips the start.
        if (MonitorQueryObject.conf.getBoolean("projector.Monitor.run").getOrElse(true))
          Smile.grab[com.quamevex.monitorquery.projector.monitor.MonitorProjector].start()
    }

    def stopAllProjections(): Unit = {
        // This reads the same key as startAllProjections, so a projector that was never started is
        // not stopped.
        if (MonitorQueryObject.conf.getBoolean("projector.Monitor.run").getOrElse(true))
          Smile.grab[com.quamevex.monitorquery.projector.monitor.MonitorProjector].stop()
    }
}
