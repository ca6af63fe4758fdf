/*
 * Defines a closed two-value enumeration of comment origins whose fields are exported to
 * JavaScript and whose JSON form is the bare id string. Values are ordered by their position in
 * the companion's list. Lookup by id or name throws on unknown input, and an Option variant serves
 * callers that must not fail.
 */
package solbenor.com.quamevex.prism.enums

import com.iteration3.solbenor.{FromJs, ToJs}

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.annotation.JSExport
import scala.util.Try

sealed abstract class CommentOrigin(@(JSExport @field) val id : String,
                                    @(JSExport @field) val name : String) extends Ordered[CommentOrigin] with Serializable{

  /**
   * Position in the list, so System is 0 and User is 1; lazy so the list is read only after
   * construction.
   */
  lazy val index = CommentOrigin.list.indexOf(this)
  /**
   * Subtracting indices gives System compared with User as -1.
   */
  def compare(that: CommentOrigin) = this.index - that.index
  def toNameString = name.toString

  def equals(a:js.Any) = a.isInstanceOf[CommentOrigin] && a.asInstanceOf[CommentOrigin].id == this.id

  /**
   * Serializes as the id alone, so User becomes the JSON string "User".
   */
  def toJson : js.Dynamic = {
    id.asInstanceOf[js.Dynamic]
  }
}

object CommentOrigin extends Serializable {
  def fromJson(json : js.Dynamic) : CommentOrigin = {
    withId(json.asInstanceOf[String])
  }

  implicit val toJs = new ToJs[CommentOrigin] {
    override def toJs(t: CommentOrigin): js.Dynamic = {
      t.toJson
    }
  }

  implicit val fromJs = new FromJs[CommentOrigin] {
    override def fromJs(js1: js.Dynamic): CommentOrigin = {
      CommentOrigin.fromJson(js1)
    }
  }

  case object System extends CommentOrigin("System", "System")
  case object User extends CommentOrigin("User", "User")

  val list : List[CommentOrigin] = List(System,User)
  def withId(id : String) : CommentOrigin = {
    // A null id fails here with IllegalArgumentException before matching.
    require(id != null, "id cannot be passed as null")

    id match {
      case "System" => System
      case "User" => User
      case _ => throw new IllegalArgumentException(s"Invalid id for solbenor.com.quamevex.prism.enums.CommentOrigin : ${id}")
    }

  }

  def withName(name : String) : CommentOrigin = {
    require(name != null, "name cannot be passed as null")

    name match {
      case "System" => System
      case "User" => User
      case _ => throw new IllegalArgumentException(s"Invalid name for solbenor.com.quamevex.prism.enums.CommentOrigin : ${name}")
    }
  }

  /**
   * Any exception, including from null or unknown ids, becomes None.
   */
  def withIdOption(id : String) : Option[CommentOrigin] = {
    Try(withId(id)).toOption
  }

  def existsId(id : String) : Boolean = {
    withIdOption(id).isDefined
  }

  /**
   * Mirrors compare, so sorting puts System before User.
   */
  implicit object CommentOriginOrdering extends Ordering[CommentOrigin] {
    override def compare(first: CommentOrigin, second: CommentOrigin): Int = {
      first.index - second.index
    }
  }
}
