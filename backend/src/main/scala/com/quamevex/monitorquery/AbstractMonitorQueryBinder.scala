/*
 * Guice module that binds the flow and task query-logic interfaces to their implementation classes
 * and registers the monitor projectors and their state holders, all scoped as singletons. The
 * injector therefore hands out one shared instance of each of these types rather than a new one
 * per injection.
 */
package com.quamevex.monitorquery

import com.google.inject.AbstractModule
import com.google.inject.Singleton
import com.quamevex.monitorquery.querylogic.{FlowQueryLogic, FlowQueryLogicCode, TaskQueryLogic, TaskQueryLogicCode}
import com.quamevex.monitorquery.projector.monitor.{FlowGroupMonitorProjector, FlowGroupMonitorProjectorStateHolder, MonitorProjector, MonitorProjectorStateHolder, TaskGroupMonitorProjector, TaskGroupMonitorProjectorStateHolder}

class AbstractMonitorQueryBinder extends AbstractModule {

    override def configure(): Unit = {
      bind(classOf[FlowQueryLogic]).to(classOf[FlowQueryLogicCode]).in(classOf[Singleton])
      bind(classOf[TaskQueryLogic]).to(classOf[TaskQueryLogicCode]).in(classOf[Singleton])

      // A binding with no target class makes the concrete class itself injectable, with one
      // instance per injector.
      bind(classOf[MonitorProjector]).in(classOf[Singleton])
      bind(classOf[MonitorProjectorStateHolder]).in(classOf[Singleton])
      bind(classOf[FlowGroupMonitorProjector]).in(classOf[Singleton])
      bind(classOf[FlowGroupMonitorProjectorStateHolder]).in(classOf[Singleton])
      bind(classOf[TaskGroupMonitorProjector]).in(classOf[Singleton])
      bind(classOf[TaskGroupMonitorProjectorStateHolder]).in(classOf[Singleton])
    }
}
