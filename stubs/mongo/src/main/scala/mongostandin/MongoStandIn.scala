// Stand-in for the MongoDB server: mongo-java-server's memory backend on a loopback port.
package mongostandin

import java.net.InetSocketAddress

import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend

object MongoStandIn {

  /** Serves an empty in-memory database on host:port (0 picks a free port); gives the port. */
  def start(host: String, port: Int): Int = {
    val server = new MongoServer(new MemoryBackend())
    server.bind(host, port)
    server.getLocalAddress.getPort
  }

  /** Serves the MonitorMongo settings' host and port, where both stores are set up to be. */
  def main(args: Array[String]): Unit = {
    val conf = ConfigFactory.load().getConfig("MonitorMongo")
    println(s"MongoDB stand-in on ${conf.getString("host")}:${start(conf.getString("host"), conf.getInt("port"))}")
  }
}
