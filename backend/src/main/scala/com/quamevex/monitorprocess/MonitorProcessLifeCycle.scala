package com.quamevex.monitorprocess

// Life Cycle

class MonitorProcessLifeCycle extends MonitorProcessLifeCycleTrait {

  /**
   * Reactors start first and timers last, so processes exist before timers run.
   */
  override def onServerStart(): Unit = {
    // start all reactions
    startAllReactors()

    // start all processes
    startAllProcesses()

    // run all startup routines
    startAllTimers()
  }

  /**
   * Shutdown runs in reverse start order: timers stop before processes, and processes before
   * reactors.
   */
  override def onServerStop(): Unit = {
    // run all shutdown routines
    stopAllTimers()

    // stop all processes
    stopAllProcesses()

    // stop all reactions
    stopAllReactors()
  }

}
