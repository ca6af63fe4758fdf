/*
 * Configures Guice bindings for the browser query module. The query logic interface is bound to
 * its implementation, and the three browser projectors and their state holders are bound in
 * singleton scope.
 */
package com.quamevex.browserquery

import com.google.inject.{AbstractModule, Singleton}
import com.quamevex.browserquery.projector.browser._
import com.quamevex.browserquery.querylogic.{FlowQueryLogic, FlowQueryLogicCode}

class AbstractBrowserQueryBinder extends AbstractModule {

  override def configure() = {

    // setup injections
    bind(classOf[FlowQueryLogic]).to(classOf[FlowQueryLogicCode]).in( classOf[Singleton])

    // Binding a concrete class in singleton scope means every lookup of a projector or state
    // holder returns the same shared instance.
    bind(classOf[BrowserProjector]).in( classOf[Singleton])
    bind(classOf[BrowserProjectorStateHolder]).in( classOf[Singleton])
    bind(classOf[FlowGroupBrowserProjector]).in( classOf[Singleton])
    bind(classOf[FlowGroupBrowserProjectorStateHolder]).in( classOf[Singleton])
    bind(classOf[TaskGroupBrowserProjector]).in( classOf[Singleton])
    bind(classOf[TaskGroupBrowserProjectorStateHolder]).in( classOf[Singleton])

  }

}
