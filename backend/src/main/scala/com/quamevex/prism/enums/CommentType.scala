/*
 * Defines the closed set of comment types: Info, Warning and Error. Each type can be looked up by
 * id or by name, and types are ordered by their position in the companion's list, from Info up to
 * Error.
 */
package com.quamevex.prism.enums

import scala.util.Try

sealed abstract class CommentType(val id : String, val name : String) extends Ordered[CommentType] with Serializable {

  /**
   * Lazy so indexOf runs on first use, once the companion's list exists, not while the case
   * objects are built.
   */
  lazy val index = CommentType.list.indexOf(this)
  /**
   * Subtracts list positions: Error (2) against Info (0) gives 2, so Error sorts after Info.
   */
  def compare(that: CommentType) = this.index - that.index
  def toNameString = name.toString
}

object CommentType extends Serializable {

  case object Info extends CommentType("Info", "Info")
  case object Warning extends CommentType("Warning", "Warning")
  case object Error extends CommentType("Error", "Error")

  /**
   * Order here sets index and so every comparison.
   */
  val list : List[CommentType] = List(Info, Warning, Error)

  /**
   * A null id fails the require and an unknown id fails the lookup. Both throw
   * IllegalArgumentException.
   */
  def withId(id : String) : CommentType = {
    require(id != null, "id cannot be passed as null")
    list.find(_.id == id).getOrElse(throw new IllegalArgumentException(s"Invalid id for com.quamevex.prism.enums.CommentType : ${id}"))
  }

  def withName(name : String) : CommentType = {
    require(name != null, "name cannot be passed as null")
    list.find(_.name == name).getOrElse(throw new IllegalArgumentException(s"Invalid name for com.quamevex.prism.enums.CommentType : ${name}"))
  }

  /**
   * Try absorbs both failures of withId, so a null id and an unknown id both give None.
   */
  def withIdOption(id : String) : Option[CommentType] = Try(withId(id)).toOption

  def existsId(id : String) : Boolean = withIdOption(id).isDefined

  /**
   * Uses the same index subtraction as compare, so sorting any mix of types gives Info, Warning,
   * Error.
   */
  implicit object CommentTypeOrdering extends Ordering[CommentType] {
    override def compare(first: CommentType, second: CommentType): Int = first.index - second.index
  }
}
