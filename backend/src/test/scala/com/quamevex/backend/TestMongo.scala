package com.quamevex.backend

import com.quamevex.browsermongo.BrowserMongoGateway
import com.quamevex.monitormongo.MonitorMongoGateway
import com.typesafe.config.ConfigFactory
import mongostandin.MongoStandIn

/** The MongoDB stand-in, started in this JVM on a free port that both stores' settings point at. */
object TestMongo {

  lazy val port: Int = {
    val port = MongoStandIn.start("127.0.0.1", 0)
    System.setProperty("BrowserMongo.port", port.toString)
    System.setProperty("MonitorMongo.port", port.toString)
    ConfigFactory.invalidateCaches()
    port
  }

  /** Empties both stores. */
  def clean(): Unit = {
    port
    BrowserMongoGateway.getDb().dropDatabase()
    MonitorMongoGateway.getDb.dropDatabase()
  }
}
