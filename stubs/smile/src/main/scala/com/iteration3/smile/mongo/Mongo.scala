// Stand-in for the framework "Smile" (Mongo layer): the stores' database, checkers and the row
// mapping, done through the Mongo legacy driver.
package com.iteration3.smile.mongo

import com.iteration3.smile.AbsentValue.IntAbsentValue
import com.iteration3.smile.{CalendarDate, DateTime, Id}
import com.mongodb.{BasicDBList, BasicDBObject, DB}
import org.joda.time.LocalDate

import scala.collection.JavaConverters._
import scala.language.reflectiveCalls

trait MongoMeta

trait MongoGateway {
  def getDb(): DB
}

trait MongoChecker {
  def check: Map[String, String]
}

object Implicits

/** How field values are stored: dates as Date, calendar dates as yyyy-MM-dd, enums by their id. */
object MongoValue {
  def apply(value: Any): AnyRef = value match {
    case dateTime: DateTime => dateTime.toDate
    case date: CalendarDate => date.toString
    case list: List[_] => val ret = new BasicDBList; list.foreach(v => ret.add(MongoValue(v))); ret
    case other => other.asInstanceOf[AnyRef]
  }
  def enumId(value: Any): String = if (value == null) null else value.asInstanceOf[{ def id: String }].id
}

/** Reads and writes a row's fields; null, None and IntAbsentValue are not stored. */
class BasicDbObjectWrapper(dbObject: BasicDBObject) {
  private def get[T](key: String): T = dbObject.get(key).asInstanceOf[T]
  private def option[T](key: String): Option[T] = Option(get[T](key))

  def getId(key: String): Id = get(key)
  def getIdOption(key: String): Option[Id] = option(key)
  def getString(key: String): String = get(key)
  def getStringOption(key: String): Option[String] = option(key)
  def getStringList(key: String): List[String] = option[java.util.List[String]](key).map(_.asScala.toList).getOrElse(Nil)
  def getInt(key: String): Int = option[Number](key).map(_.intValue).getOrElse(IntAbsentValue)
  def getBooleanOption(key: String): Option[Boolean] = option[java.lang.Boolean](key).map(_.booleanValue)
  def getDateTime(key: String): DateTime = getDateTimeOption(key).orNull
  def getDateTimeOption(key: String): Option[DateTime] = option[java.util.Date](key).map(date => DateTime(date.getTime))
  def getCalendarDate(key: String): CalendarDate = getCalendarDateOption(key).orNull
  def getCalendarDateOption(key: String): Option[CalendarDate] = option[String](key).map(s => CalendarDate(LocalDate.parse(s)))
  def getBasicDBObject(key: String): BasicDBObject = get(key)
  def getBasicDBObjectOption(key: String): Option[BasicDBObject] = option(key)
  def getEnum[E](key: String, companion: { def withId(id: String): E }): E =
    option[String](key).map(companion.withId).getOrElse(null.asInstanceOf[E])

  private def put(key: String, value: Any): Unit = value match {
    case null | None | IntAbsentValue =>
    case Some(v) => put(key, v)
    case v => dbObject.put(key, MongoValue(v))
  }
  def putId(key: String, value: Id): Unit = put(key, value)
  def putIdOption(key: String, value: Option[Id]): Unit = put(key, value)
  def putString(key: String, value: String): Unit = put(key, value)
  def putStringOption(key: String, value: Option[String]): Unit = put(key, value)
  def putStringList(key: String, value: List[String]): Unit = put(key, value)
  def putInt(key: String, value: Int): Unit = put(key, value)
  def putBooleanOption(key: String, value: Option[Boolean]): Unit = put(key, value)
  def putDateTime(key: String, value: DateTime): Unit = put(key, value)
  def putDateTimeOption(key: String, value: Option[DateTime]): Unit = put(key, value)
  def putCalendarDate(key: String, value: CalendarDate): Unit = put(key, value)
  def putCalendarDateOption(key: String, value: Option[CalendarDate]): Unit = put(key, value)
  def putBasicDBObject(key: String, value: BasicDBObject): Unit = put(key, value)
  def putBasicDBObjectOption(key: String, value: Option[BasicDBObject]): Unit = put(key, value)
  def putEnum[E](key: String, value: E): Unit = put(key, MongoValue.enumId(value))
}
