/*
 * Guice module that registers the monitor's two processors as named Processor bindings, keeps one
 * shared instance of each concrete processor, and points each processor's Consumers type at its
 * code class.
 */
package com.quamevex.monitorprocess

import com.google.inject.name.Names
import com.google.inject.{AbstractModule, Singleton}
import com.iteration3.smile.domain.Processor
import com.quamevex.monitorprocess.processor.background.{BackgroundProcessorCode, BackgroundProcessor}
import com.quamevex.monitorprocess.processor.mailsupport.{MailSupportProcessorCode, MailSupportProcessor}

// Binds the module's processors and their consumers

class AbstractMonitorProcessBinder extends AbstractModule {
  override def configure(): Unit = {

    bind(classOf[Processor]).annotatedWith(Names.named("Processor::MonitorProcess::Background")).to(classOf[BackgroundProcessor])
    // The singleton scope is on the concrete class, so the named Processor key and direct requests
    // for BackgroundProcessor resolve to the same instance.
    bind(classOf[BackgroundProcessor]).in(classOf[Singleton])
    bind(classOf[BackgroundProcessor.Consumers]).to(classOf[BackgroundProcessorCode])

    bind(classOf[Processor]).annotatedWith(Names.named("Processor::MonitorProcess::MailSupport")).to(classOf[MailSupportProcessor])
    bind(classOf[MailSupportProcessor]).in(classOf[Singleton])
    bind(classOf[MailSupportProcessor.Consumers]).to(classOf[MailSupportProcessorCode])
  }
}
