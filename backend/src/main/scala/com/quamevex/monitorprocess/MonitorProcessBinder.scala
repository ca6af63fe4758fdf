/*
 * Concrete module that adds no bindings and reuses the inherited processor wiring unchanged.
 */
package com.quamevex.monitorprocess

class MonitorProcessBinder extends AbstractMonitorProcessBinder {

  override def configure() = {
    super.configure()
  }

}
