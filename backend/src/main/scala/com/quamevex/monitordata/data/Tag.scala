/*
 * JSON conversion for Tag, a key with a list of values. The writes emit both fields, the reads
 * accept a missing valueList, and toJson goes through the same writes.
 */
package com.quamevex.monitordata.data

import play.api.libs.json.JsObject

import com.iteration3.smile._
import play.api.libs.json._
import play.api.libs.functional.syntax._

object Tag extends JsonReader[Tag]
{
    implicit val jsonWrites = new Writes[Tag]
    {
        def writes(me: Tag) = Json.obj(
            "key" -> Json.toJson(me.key),
            "valueList" -> Json.toJson(me.valueList)
        )
    }
    /**
     * Goes through jsonReads, so a missing or non-string key gives a JsError.
     */
    def fromJson(json: JsValue): JsResult[Tag] = json.validate[Tag]
    /**
     * A missing valueList reads as an empty list, matching the constructor default.
     */
    implicit val jsonReads: Reads[Tag] =
    (
        (JsPath \ "key").read[String] and
        (JsPath \ "valueList").readNullable[List[String]].map(_.getOrElse(List[String]()))
    )(Tag.apply _)
}

/**
 * A flow tag with all its values.
 */
case class Tag(key: String, valueList: List[String] = List[String]()) extends PropertyCollection with Jsonable
{
    /**
     * The writes always build an object with Json.obj, so the cast holds.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Null fields print as the text null; for example, Tag(null) prints as
     * Tag(key=null,valueList=List()).
     */
    override def toString(): String = "Tag(" +
        (if (key == null) "key=null" else "key=" + key.toString) + "," +
        (if (valueList == null) "valueList=null" else "valueList=" + valueList.toString) + ")"
}
