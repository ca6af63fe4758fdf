/*
 * Defines the BrowserQuery module object, with its configuration read under the module name and
 * its lifecycle resolved lazily through Smile.grab. The lifecycle base class wraps the optional
 * server hooks around the plain start and stop hooks, and it turns the browser projector on or off
 * from configuration.
 */
package com.quamevex.browserquery

import com.iteration3.Smile
import com.iteration3.smile.{Conf, SmileModuleLifeCycle, SmileModuleObject}
import com.quamevex.browserquery.projector.browser.BrowserProjector

trait BrowserQueryTrait extends SmileModuleObject {

  val moduleName = "BrowserQuery"

  lazy val conf = Conf(moduleName)

  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[BrowserQueryLifeCycle]

}

class BrowserQueryLifeCycleTrait extends SmileModuleLifeCycle {

  /**
   * Plain start runs before the server start, and stop reverses that order, so the server hooks
   * run only while the plain start state is in place.
   */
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

  // Override these in BrowserQueryLifeCycle
  protected def onStart(): Unit = {}
  protected def onServerStart(): Unit = {}
  protected def onStop(): Unit = {}
  protected def onServerStop(): Unit = {}

  def startAllProjections() = {
    // A missing projector.Browser.run key counts as true, so the projector runs unless the key is
    // explicitly set to false.
    if(BrowserQueryObject.conf.getBoolean("projector.Browser.run").getOrElse(true))
      Smile.grab[BrowserProjector].start()
  }

  def stopAllProjections() = {
    if(BrowserQueryObject.conf.getBoolean("projector.Browser.run").getOrElse(true))
      Smile.grab[BrowserProjector].stop()
  }
}
