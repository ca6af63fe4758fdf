package com.quamevex.monitorprocess

import com.iteration3.Smile
import com.iteration3.smile.temporal.TimerSystem
import com.iteration3.smile.{Conf, SmileModuleObject, SmileModuleLifeCycle}
import com.quamevex.monitorprocess.processor.background.BackgroundProcessor
import com.quamevex.monitorprocess.processor.mailsupport.MailSupportProcessor

// Module Trait
trait MonitorProcessTrait extends SmileModuleObject {
  val moduleName = "MonitorProcess"
  /**
   * Lazy, so the module configuration is read on first use rather than when the object is created.
   */
  lazy val conf = Conf(moduleName)
  /**
   * Grabs the MonitorProcessLifeCycle subclass so its server start and stop overrides are the ones
   * that run.
   */
  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[MonitorProcessLifeCycle]
}

// Life Cycle Trait

class MonitorProcessLifeCycleTrait extends SmileModuleLifeCycle {

  /**
   * This gets called when the module is being started
   */
  def start(): Unit = {
    // Start code common to both console and server mode
    onStart()

    // Outside server mode only onStart runs, so no processors, timers or reactors are started.
    if (Smile.isServerMode) {
      // Start code for ServerMode only
      onServerStart()
    }
  }

  /**
   * This gets called when the module is being stopped
   */
  def stop(): Unit = {
    // Server-only teardown runs before onStop, the reverse of start().
    if (Smile.isServerMode) {
      // Stop code for ServerMode only
      onServerStop()
    }

    // Stop code common to both console and server mode
    onStop()
  }

  protected def onStart(): Unit = {
  }

  protected def onServerStart(): Unit = {
  }

  protected def onStop(): Unit = {
  }

  protected def onServerStop(): Unit = {
  }

  def startAllProcesses(): Unit = {
    // A processor runs unless its flag is explicitly false; a missing key counts as true.
    if (MonitorProcessObject.conf.getBoolean("processor.Background.run").getOrElse(true)) {
      Smile.grab[BackgroundProcessor].start()
    }

    if (MonitorProcessObject.conf.getBoolean("processor.MailSupport.run").getOrElse(true)) {
      Smile.grab[MailSupportProcessor].start()
    }
  }

  def stopAllProcesses(): Unit = {
    // Checks the same flag as startAllProcesses, so a processor is only stopped if that flag still
    // allows it to run.
    if (MonitorProcessObject.conf.getBoolean("processor.Background.run").getOrElse(true)) {
      Smile.grab[BackgroundProcessor].stop()
    }

    if (MonitorProcessObject.conf.getBoolean("processor.MailSupport.run").getOrElse(true)) {
      Smile.grab[MailSupportProcessor].stop()
    }
  }

  /**
   * Each lifecycle instance creates its own timer system when it is constructed.
   */
  private val timerSystem = new TimerSystem("MonitorProcess")

  /**
   * Define all your Timers here
   */

  def startAllTimers(): Unit = {
    timerSystem.start()
  }

  def stopAllTimers(): Unit = {
    timerSystem.stop()
  }

  /**
   * Define all your Reactors here
   */

  def startAllReactors(): Unit = {

  }

  def stopAllReactors(): Unit = {

  }

}
