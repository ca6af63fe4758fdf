/*
 * Builds the module's Mongo database handle from MonitorMongoObject's conf: host, port and dbName
 * are required, while pool size and timeouts fall back to defaults.
 */
package com.quamevex.monitormongo

import com.iteration3.smile.mongo.MongoGateway
import com.mongodb.MongoClient
import com.mongodb.ServerAddress
import com.mongodb.MongoClientOptions

object MonitorMongoGateway extends MongoGateway {
  /**
   * A val, so the client is built once, when the object first initialises, and the same handle is
   * reused after that.
   */
  val getDb = {
    val conf = MonitorMongoObject.conf
    val host = conf.getStringMust("host")
    val port = conf.getIntMust("port")
    val dbName = conf.getStringMust("dbName")
    val serverAddress = new ServerAddress(host, port)

    val options = new MongoClientOptions.Builder()
      .connectionsPerHost(conf.getInt("connectionPerHost") getOrElse 50)
      .socketTimeout(conf.getInt("socketTimeout") getOrElse 60000)
      .connectTimeout(conf.getInt("connectTimeout") getOrElse 10000)
      .build

    new MongoClient(serverAddress, options).getDB(dbName)
  }
}
