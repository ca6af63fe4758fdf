// Stand-in for the framework "Smile", which is not in this code: the injector over the binders
// that the start hands in, the server-mode switch, the application settings and the actor system.
package com.iteration3

import akka.actor.ActorSystem
import com.google.inject.{Guice, Injector, Module}
import com.iteration3.smile.{Conf, SmileActorSystem}
import com.typesafe.config.ConfigFactory

import scala.reflect.ClassTag

object Smile {

  @volatile private var injector: Injector = Guice.createInjector()

  @volatile private var serverMode = false

  /** Called by the start (and by tests): the injector from the module binders, and the mode. */
  def init(isServerMode: Boolean, binders: Module*): Unit = {
    injector = Guice.createInjector(binders: _*)
    serverMode = isServerMode
  }

  def grab[T](implicit classTag: ClassTag[T]): T = injector.getInstance(classTag.runtimeClass).asInstanceOf[T]

  def isServerMode: Boolean = serverMode

  def conf: Conf = new Conf(ConfigFactory.load())

  def envName: String = ConfigFactory.load().getString("envName")

  /** One Akka system, whose settings define the projectors' mailbox. */
  lazy val actorSystem: SmileActorSystem = new SmileActorSystem(ActorSystem("smile",
    ConfigFactory.parseString("smile-projection-mail-box.mailbox-type = akka.dispatch.UnboundedMailbox")
      .withFallback(ConfigFactory.load())))
}
