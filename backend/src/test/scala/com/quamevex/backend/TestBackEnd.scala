package com.quamevex.backend

import akka.actor.{Actor, Cancellable, Props}
import com.google.inject.AbstractModule
import com.iteration3.Smile
import com.iteration3.smile.AsyncService
import com.quamevex.browsermongo.BrowserMongoGateway
import com.quamevex.monitormongo.MonitorMongoGateway
import com.quamevex.browserquery.BrowserQueryBinder
import com.quamevex.monitorprocess.MonitorProcessBinder
import com.quamevex.monitorquery.MonitorQueryBinder
import com.typesafe.config.ConfigFactory
import mongostandin.MongoStandIn

/**
 * The MongoDB stand-in, started in this JVM on a free port that both stores' settings point at,
 * and the framework in server mode with the modules' binders; work put off for later is recorded.
 */
object TestBackEnd {

  lazy val port: Int = {
    val port = MongoStandIn.start("127.0.0.1", 0)
    System.setProperty("BrowserMongo.port", port.toString)
    System.setProperty("MonitorMongo.port", port.toString)
    ConfigFactory.invalidateCaches()
    Smile.init(isServerMode = true, new BrowserQueryBinder, new MonitorQueryBinder, new MonitorProcessBinder, new AbstractModule {
      override def configure(): Unit = bind(classOf[AsyncService]).toInstance(LaterWork)
    })
    port
  }

  object LaterWork extends AsyncService {
    var seconds = List[Int]()
    override def executeLaterInSeconds(seconds: Int, f: () => Unit): Cancellable = {
      this.seconds :+= seconds
      Cancellable.alreadyCancelled
    }
  }

  /** Empties both stores. */
  def clean(): Unit = {
    port
    BrowserMongoGateway.getDb().dropDatabase()
    MonitorMongoGateway.getDb.dropDatabase()
  }

  /** Collects what is published on the actor system's event stream of the given class. */
  def collect[T](cls: Class[T]): java.util.Queue[T] = {
    val received = new java.util.concurrent.ConcurrentLinkedQueue[T]()
    val system = Smile.actorSystem.akkaActorSystem
    system.eventStream.subscribe(system.actorOf(Props(new Actor { def receive = { case m => received.add(cls.cast(m)) } })), cls)
    received
  }

  /** Waits up to ten seconds for the condition. */
  def eventually(condition: => Boolean): Boolean =
    (1 to 100).exists { _ => condition || { Thread.sleep(100); false } }
}
