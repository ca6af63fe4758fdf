// Stand-in for the framework "Smile" (Mongo layer): queries and updates built field by field.
// Each field operator adds to its query or update in place and returns it.
package com.iteration3.smile.mongo.query

import com.iteration3.smile.mongo.MongoValue
import com.iteration3.smile.mongo.MongoValue.enumId
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.{CalendarDate, DateTime, Id}
import com.mongodb.BasicDBObject

abstract class Query[CT <: CollectionTypes](conditions: java.util.Map[String, Object], ps: String) {
  val collectionName: String
  def findOne(): Option[CT#Row]
  def find(): List[CT#Row]

  def fieldId(name: String) = new IdQueryField[CT](this, name)
  def fieldString(name: String) = new StringQueryField[CT](this, name)
  def fieldEnum[E](name: String) = new EnumQueryField[CT, E](this, name)
  def fieldBasicDBObject(name: String) = new BasicDBObjectQueryField[CT](this, name)
  def fieldDateTime(name: String) = new DateTimeQueryField[CT](this, name)
  def fieldCalendarDate(name: String) = new CalendarDateQueryField[CT](this, name)
  def fieldBoolean(name: String) = new BooleanQueryField[CT](this, name)
  def fieldInt(name: String) = new IntQueryField[CT](this, name)
  def listField[T](name: String) = new ListQueryField[CT, T](this, name)

  /** An independent query of the same class with the same conditions. */
  def copy: CT#Query = getClass.getConstructor(classOf[java.util.Map[_, _]], classOf[String])
    .newInstance(new java.util.LinkedHashMap[String, Object](conditions), ps).asInstanceOf[CT#Query]

  def criteria: BasicDBObject = new BasicDBObject(conditions)

  private[query] def where(name: String, value: Any): CT#Query = {
    conditions.put(name, MongoValue(value))
    this.asInstanceOf[CT#Query]
  }
}

class QueryField[CT <: CollectionTypes](query: Query[CT], name: String) {
  protected def where(value: Any): CT#Query = query.where(name, value)
  protected def where(operator: String, value: Any): CT#Query = query.where(name, new BasicDBObject(operator, MongoValue(value)))
}

class IdQueryField[CT <: CollectionTypes](query: Query[CT], name: String) extends QueryField[CT](query, name) {
  def is(value: Id): CT#Query = where(value)
  def notExists: CT#Query = where("$exists", false)
}

class StringQueryField[CT <: CollectionTypes](query: Query[CT], name: String) extends QueryField[CT](query, name) {
  def is(value: String): CT#Query = where(value)
}

class EnumQueryField[CT <: CollectionTypes, E](query: Query[CT], name: String) extends QueryField[CT](query, name) {
  def is(value: E): CT#Query = where(enumId(value))
  def in(values: E*): CT#Query = in(values.toList)
  def in(values: List[E]): CT#Query = where("$in", values.map(enumId))
}

class DateTimeQueryField[CT <: CollectionTypes](query: Query[CT], name: String) extends QueryField[CT](query, name) {
  def before(value: DateTime): CT#Query = where("$lt", value)
}

class CalendarDateQueryField[CT <: CollectionTypes](query: Query[CT], name: String) extends QueryField[CT](query, name) {
  def is(value: CalendarDate): CT#Query = where(value)
  def before(value: CalendarDate): CT#Query = where("$lt", value)
}

class IntQueryField[CT <: CollectionTypes](query: Query[CT], name: String) extends QueryField[CT](query, name) {
  def is(value: Int): CT#Query = where(value)
}

class BasicDBObjectQueryField[CT <: CollectionTypes](query: Query[CT], name: String) extends QueryField[CT](query, name)
class BooleanQueryField[CT <: CollectionTypes](query: Query[CT], name: String) extends QueryField[CT](query, name)
class ListQueryField[CT <: CollectionTypes, T](query: Query[CT], name: String) extends QueryField[CT](query, name)

object Conditions

class UpdateOptionsBuilder

/** Operations on several fields merge into one $set, $inc and $unset. */
class Update[CT <: CollectionTypes](changes: java.util.Map[String, Object], options: UpdateOptionsBuilder, ps: String) {
  def fieldId(name: String) = new IdUpdateField[CT](this, name)
  def fieldString(name: String) = new StringUpdateField[CT](this, name)
  def fieldDateTime(name: String) = new DateTimeUpdateField[CT](this, name)
  def fieldEnum[E](name: String) = new EnumUpdateField[CT, E](this, name)
  def fieldBasicDBObject(name: String) = new BasicDBObjectUpdateField[CT](this, name)
  def fieldCalendarDate(name: String) = new CalendarDateUpdateField[CT](this, name)
  def fieldBoolean(name: String) = new BooleanUpdateField[CT](this, name)
  def fieldInt(name: String) = new IntUpdateField[CT](this, name)
  def listField[T](name: String) = new ListUpdateField[CT, T](this, name)

  def isEmpty: Boolean = changes.isEmpty
  def operations: BasicDBObject = new BasicDBObject(changes)

  private[query] def add(operator: String, name: String, value: Any): CT#Update = {
    if (!changes.containsKey(operator)) changes.put(operator, new BasicDBObject())
    changes.get(operator).asInstanceOf[BasicDBObject].put(name, MongoValue(value))
    this.asInstanceOf[CT#Update]
  }
}

class UpdateField[CT <: CollectionTypes](update: Update[CT], name: String) {
  protected def change(operator: String, value: Any): CT#Update = update.add(operator, name, value)
  def unset(): CT#Update = change("$unset", "")
}

class IdUpdateField[CT <: CollectionTypes](update: Update[CT], name: String) extends UpdateField[CT](update, name)
class ListUpdateField[CT <: CollectionTypes, T](update: Update[CT], name: String) extends UpdateField[CT](update, name)

class StringUpdateField[CT <: CollectionTypes](update: Update[CT], name: String) extends UpdateField[CT](update, name) {
  def set(value: String): CT#Update = change("$set", value)
}

class DateTimeUpdateField[CT <: CollectionTypes](update: Update[CT], name: String) extends UpdateField[CT](update, name) {
  def set(value: DateTime): CT#Update = change("$set", value)
}

class EnumUpdateField[CT <: CollectionTypes, E](update: Update[CT], name: String) extends UpdateField[CT](update, name) {
  def set(value: E): CT#Update = change("$set", enumId(value))
}

class BasicDBObjectUpdateField[CT <: CollectionTypes](update: Update[CT], name: String) extends UpdateField[CT](update, name) {
  def set(value: BasicDBObject): CT#Update = change("$set", value)
}

class CalendarDateUpdateField[CT <: CollectionTypes](update: Update[CT], name: String) extends UpdateField[CT](update, name) {
  def set(value: CalendarDate): CT#Update = change("$set", value)
}

class BooleanUpdateField[CT <: CollectionTypes](update: Update[CT], name: String) extends UpdateField[CT](update, name) {
  def set(value: Boolean): CT#Update = change("$set", value)
}

class IntUpdateField[CT <: CollectionTypes](update: Update[CT], name: String) extends UpdateField[CT](update, name) {
  def set(value: Int): CT#Update = change("$set", value)
  def increment(by: Int): CT#Update = change("$inc", by)
  def decrement(by: Int): CT#Update = change("$inc", -by)
}
