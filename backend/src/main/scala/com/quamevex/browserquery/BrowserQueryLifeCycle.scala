package com.quamevex.browserquery

/**
 * This is where you can control the life cycle of this module.
 *
 * The methods automatically get called by the framework when certain
 * events occur.
 *
 * Note: only functions defined in [[BrowserQueryLifeCycleTrait]] can be
 * overridden here.
 */
class BrowserQueryLifeCycle extends BrowserQueryLifeCycleTrait {

  /**
   * Called only in server mode, after onStart.
   */
  override def onServerStart(): Unit = {
    startAllProjections()
  }

  /**
   * Called before onStop, so projections stop first.
   */
  override def onServerStop(): Unit = {
    stopAllProjections()
  }

}
