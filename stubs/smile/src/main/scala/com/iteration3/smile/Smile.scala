// Stand-in for the framework "Smile": settings, dates in India time, module life cycles, JSON
// helpers.
package com.iteration3.smile

import akka.actor.{ActorRef, ActorSystem, Cancellable, Props}
import com.iteration3.Smile
import com.mongodb.BasicDBObject
import com.typesafe.config.{Config, ConfigFactory}
import org.bson.json.{JsonMode, JsonWriterSettings}
import org.joda.time.{DateTimeZone, LocalDate}
import play.api.libs.json._

import scala.collection.JavaConverters._
import scala.concurrent.duration._

/** A date without time; CalendarDate() is today in India time. */
case class CalendarDate(date: LocalDate = LocalDate.now(CalendarDate.India)) {
  def todayAtIndia: CalendarDate = CalendarDate()
  def minusDays(days: Int): CalendarDate = CalendarDate(date.minusDays(days))
  def atMidNightIndia: DateTime = DateTime(date.toDateTimeAtStartOfDay(CalendarDate.India).getMillis)
  override def toString: String = date.toString
}

object CalendarDate {
  val India: DateTimeZone = DateTimeZone.forID("Asia/Kolkata")
}

class TimeService {
  def todayAtIndia: CalendarDate = CalendarDate()
}

object AbsentValue {
  /** Marks an Int field as unset; it is not stored. */
  val IntAbsentValue: Int = Int.MinValue
}

/** Settings: the application's, or a module's (its keys sit under the module name). */
class Conf(config: Config) {
  private def option[T](key: String, get: String => T): Option[T] = if (config.hasPath(key)) Some(get(key)) else None
  def getBoolean(key: String): Option[Boolean] = option(key, config.getBoolean)
  def getLong(key: String): Option[Long] = option(key, config.getLong)
  def getInt(key: String): Option[Int] = option(key, config.getInt)
  def getString(key: String): Option[String] = option(key, config.getString)
  def getStringList(key: String): Option[List[String]] = option(key, config.getStringList(_).asScala.toList)
  def getStringMust(key: String): String = config.getString(key)
  def getIntMust(key: String): Int = config.getInt(key)
}

object Conf {
  def apply(moduleName: String): Conf = {
    val config = ConfigFactory.load()
    new Conf(if (config.hasPath(moduleName)) config.getConfig(moduleName) else ConfigFactory.empty())
  }
}

trait SmileModuleObject

class SmileActorSystem(val akkaActorSystem: ActorSystem) {
  /** A top-level actor that its creator stops. */
  def createRootActorUnmanaged(props: Props, name: String): ActorRef = akkaActorSystem.actorOf(props, name)
}

class AsyncService {
  def executeLaterInSeconds(seconds: Int, f: () => Unit): Cancellable = {
    val system = Smile.actorSystem.akkaActorSystem
    system.scheduler.scheduleOnce(seconds.seconds)(f())(system.dispatcher)
  }
}

/** What processors consume; stream events are messages too. */
trait Message

/** A message that the module defines. */
trait IMessage extends Message

/** A message whose sender is kept, for a reply. */
trait PrivateMessage extends Message

class SmileAsyncService {
  /** Puts the message on the actor system's event stream, where the processors subscribe. */
  def publish(message: Message): Unit = Smile.actorSystem.akkaActorSystem.eventStream.publish(message)
}

trait SmileModuleLifeCycle {
  def start(): Unit
  def stop(): Unit
}

object JsonConverter {
  def toDbObject(json: JsObject): BasicDBObject = BasicDBObject.parse(Json.stringify(json))
  def fromDbObject(dbObject: BasicDBObject): JsObject =
    Json.parse(dbObject.toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build())).as[JsObject]
}

trait JsonReader[T] {
  def fromJson(json: JsValue): JsResult[T]
}

trait Jsonable {
  def toJson: JsObject
}

trait PropertyCollection

object IntReads extends Reads[Int] {
  def reads(json: JsValue): JsResult[Int] = Reads.IntReads.reads(json)
}
