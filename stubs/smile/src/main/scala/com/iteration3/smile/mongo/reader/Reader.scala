// Stand-in for the framework "Smile" (Mongo layer): a collection's row type, reader and writer.
package com.iteration3.smile.mongo.reader

import java.lang.reflect.Constructor

import com.iteration3.smile.mongo.query
import com.mongodb.{BasicDBObject, DB, DBCollection, DBObject}

import scala.collection.JavaConverters._
import scala.collection.concurrent.TrieMap
import scala.reflect.runtime.universe._

trait RowObject {
  def toDBObject: BasicDBObject
}

trait CollectionTypes {
  type Row <: RowObject
  type Query <: query.Query[_]
  type Update <: query.Update[_]
}

/** Builds the rows through each row's BasicDBObject constructor. */
class MongoReader[CT <: CollectionTypes](db: DB, collectionName: String)(implicit types: TypeTag[CT]) {
  lazy val collection: DBCollection = db.getCollection(collectionName)

  def findOne(q: CT#Query): Option[CT#Row] = Option(collection.findOne(q.criteria)).map(row)
  def find(q: CT#Query): List[CT#Row] = lazyFind(q).toList
  def lazyFind(q: CT#Query): Iterator[CT#Row] = collection.find(q.criteria).iterator.asScala.map(row)
  def count(q: CT#Query): Long = collection.count(q.criteria)

  private def row(dbObject: DBObject): CT#Row = MongoReader.rowConstructor(types).newInstance(dbObject).asInstanceOf[CT#Row]
}

object MongoReader {
  private val constructors = TrieMap[Type, Constructor[_]]()

  private def rowConstructor(types: TypeTag[_]): Constructor[_] = constructors.getOrElseUpdate(types.tpe, {
    val rowType = types.tpe.member(TypeName("Row")).typeSignatureIn(types.tpe).dealias
    types.mirror.runtimeClass(rowType).getConstructor(classOf[BasicDBObject])
  })
}

/** Writes rows; an update with nothing in it changes nothing. */
class MongoWriter[CT <: CollectionTypes](db: DB, collectionName: String) {
  lazy val collection: DBCollection = db.getCollection(collectionName)

  def remove(q: CT#Query): Unit = collection.remove(q.criteria)
  def save(row: CT#Row): Unit = collection.save(row.toDBObject)
  def insert(row: CT#Row): Unit = collection.insert(row.toDBObject)
  def updateOne(q: CT#Query, u: CT#Update): Int = update(q, u, upsert = false, multi = false)
  def updateMulti(q: CT#Query, u: CT#Update): Int = update(q, u, upsert = false, multi = true)
  def upsertOne(q: CT#Query, u: CT#Update): Int = update(q, u, upsert = true, multi = false)

  private def update(q: CT#Query, u: CT#Update, upsert: Boolean, multi: Boolean): Int =
    if (u.isEmpty) 0 else collection.update(q.criteria, u.operations, upsert, multi).getN
}
