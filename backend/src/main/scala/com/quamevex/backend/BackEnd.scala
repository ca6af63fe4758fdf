package com.quamevex.backend

import browserapi.BrowserApiRouter
import com.iteration3.Smile
import com.iteration3.smile.kplay.action.ActionRoute
import com.quamevex.browsermongo.BrowserMongoMeta
import com.quamevex.browserquery.{BrowserQueryBinder, BrowserQueryObject}
import com.quamevex.monitormongo.{MonitorMongoMeta, MonitorMongoObject}
import com.quamevex.monitorprocess.{MonitorProcessBinder, MonitorProcessObject}
import com.quamevex.monitorquery.{MonitorQueryBinder, MonitorQueryObject}

/**
 * The back end's start: the modules in server mode, with the Browser API served over HTTP.
 */
object BackEnd {

  /** Starts everything; the function given back stops it all in reverse. */
  def start(): () => Unit = {
    Smile.init(isServerMode = true, new BrowserQueryBinder, new MonitorQueryBinder, new MonitorProcessBinder)
    BrowserMongoMeta.ensureAllIndices()
    MonitorMongoMeta.ensureAllIndices()
    val lifecycles = List(MonitorMongoObject.lifecycle, BrowserQueryObject.lifecycle, MonitorQueryObject.lifecycle,
      MonitorProcessObject.lifecycle)
    lifecycles.foreach(_.start())
    val server = ActionRoute.serve(Smile.conf.getInt("http.port").get, BrowserApiRouter.routes)
    () => {
      server.stop()
      lifecycles.reverse.foreach(_.stop())
    }
  }

  /** With --mongo-stand-in, the MongoDB stand-in from stubs/ is started first. */
  def main(args: Array[String]): Unit = {
    if (args.contains("--mongo-stand-in")) mongostandin.MongoStandIn.main(Array())
    val stop = start()
    sys.addShutdownHook(stop())
  }
}
