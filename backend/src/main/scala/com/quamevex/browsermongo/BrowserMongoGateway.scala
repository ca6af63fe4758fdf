package com.quamevex.browsermongo

import com.iteration3.smile.Conf
import com.iteration3.smile.mongo.MongoGateway
import com.mongodb.DB
import com.mongodb.MongoClient
import com.mongodb.ServerAddress
import com.mongodb.MongoClientOptions

object BrowserMongoGateway extends MongoGateway {
  /**
   * Lazy, so the client and DB handle are built once, on first use, from the BrowserMongo module's
   * settings, and shared by all callers.
   */
  private lazy val db = {
    val conf = Conf("BrowserMongo")
    val serverAddress = new ServerAddress(conf.getStringMust("host"), conf.getIntMust("port"))

    // Optional settings fall back to 50 connections, a 60000 ms socket timeout and a 10000 ms
    // connect timeout.
    val options = new MongoClientOptions.Builder()
      .connectionsPerHost(conf.getInt("connectionPerHost") getOrElse 50)
      .socketTimeout(conf.getInt("socketTimeout") getOrElse 60000)
      .connectTimeout(conf.getInt("connectTimeout") getOrElse 10000)
      .build

    new MongoClient(serverAddress, options).getDB(conf.getStringMust("dbName"))
  }

  def getDb(): DB = db
}
