/*
 * Guice module whose configure adds nothing beyond the inherited bindings.
 */
package com.quamevex.monitorquery

class MonitorQueryBinder extends AbstractMonitorQueryBinder {
    override def configure(): Unit = {
      super.configure()
    }
}
