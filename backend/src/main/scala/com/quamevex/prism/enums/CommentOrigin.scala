/*
 * Defines the closed set of comment origins, System and User. Each origin can be looked up by id
 * or by name, and origins are ordered by their position in the companion's list.
 */
package com.quamevex.prism.enums

import scala.util.Try

sealed abstract class CommentOrigin(val id : String, val name : String) extends Ordered[CommentOrigin] with Serializable {

  /**
   * Lazy so indexOf runs on first use, once the companion's list exists, not while the case
   * objects are built.
   */
  lazy val index = CommentOrigin.list.indexOf(this)
  /**
   * Subtracts list positions: System (0) against User (1) gives -1, so System sorts before User.
   */
  def compare(that: CommentOrigin) = this.index - that.index
  def toNameString = name.toString
}

object CommentOrigin extends Serializable {

  case object System extends CommentOrigin("System", "System")
  case object User extends CommentOrigin("User", "User")

  /**
   * Order here sets index and so every comparison.
   */
  val list : List[CommentOrigin] = List(System, User)

  /**
   * A null id fails the require and an unknown id fails the lookup. Both throw
   * IllegalArgumentException.
   */
  def withId(id : String) : CommentOrigin = {
    require(id != null, "id cannot be passed as null")
    list.find(_.id == id).getOrElse(throw new IllegalArgumentException(s"Invalid id for com.quamevex.prism.enums.CommentOrigin : ${id}"))
  }

  def withName(name : String) : CommentOrigin = {
    require(name != null, "name cannot be passed as null")
    list.find(_.name == name).getOrElse(throw new IllegalArgumentException(s"Invalid name for com.quamevex.prism.enums.CommentOrigin : ${name}"))
  }

  /**
   * Wraps withId in Try, so a null id and an unknown id both give None instead of throwing.
   */
  def withIdOption(id : String) : Option[CommentOrigin] = Try(withId(id)).toOption

  def existsId(id : String) : Boolean = withIdOption(id).isDefined

  /**
   * Gives sorted collections the same order as compare: System first, then User.
   */
  implicit object CommentOriginOrdering extends Ordering[CommentOrigin] {
    override def compare(first: CommentOrigin, second: CommentOrigin): Int = first.index - second.index
  }
}
