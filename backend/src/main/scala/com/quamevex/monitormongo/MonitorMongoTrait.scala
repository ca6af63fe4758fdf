/*
 * Supplies the module's name, its Conf and its lifecycle, building the last two lazily on first
 * access. The lifecycle class runs empty hooks that subclasses may override.
 */
package com.quamevex.monitormongo

import com.iteration3.Smile
import com.iteration3.smile.Conf
import com.iteration3.smile.SmileModuleLifeCycle
import com.iteration3.smile.SmileModuleObject

trait MonitorMongoTrait extends SmileModuleObject {
  val moduleName = "MonitorMongo"
  lazy val conf: Conf = Conf(moduleName)
  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[MonitorMongoLifeCycle]
}

class MonitorMongoLifeCycleTrait extends SmileModuleLifeCycle {

  /**
   * onStart always runs, then onServerStart runs only in server mode; stop reverses this order,
   * running the server hook first.
   */
  def start {
    onStart
    if (Smile.isServerMode) {
      onServerStart
    }
  }

  def stop {
    if (Smile.isServerMode) {
      onServerStop
    }
    onStop
  }

  protected def onStart {
  }

  protected def onServerStart {
  }

  protected def onStop {
  }

  protected def onServerStop {
  }
}
