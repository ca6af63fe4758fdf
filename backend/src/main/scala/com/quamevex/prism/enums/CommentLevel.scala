/*
 * Defines the closed set of comment levels, Flow and Task. Each level can be looked up by id or by
 * name, and levels are ordered by their position in the companion's list.
 */
package com.quamevex.prism.enums

import scala.util.Try

sealed abstract class CommentLevel(val id : String, val name : String) extends Ordered[CommentLevel] with Serializable {

  /**
   * Lazy so indexOf runs on first use, once the companion's list exists, not while the case
   * objects are built.
   */
  lazy val index = CommentLevel.list.indexOf(this)
  /**
   * Subtracts list positions: Flow (0) against Task (1) gives -1, so Flow sorts first.
   */
  def compare(that: CommentLevel) = this.index - that.index
  def toNameString = name.toString
}

object CommentLevel extends Serializable {

  case object Flow extends CommentLevel("Flow", "Flow")
  case object Task extends CommentLevel("Task", "Task")

  /**
   * Order here sets index and so every comparison.
   */
  val list : List[CommentLevel] = List(Flow, Task)

  /**
   * require and the failed lookup both throw IllegalArgumentException, so a null id and an unknown
   * id fail the same way.
   */
  def withId(id : String) : CommentLevel = {
    require(id != null, "id cannot be passed as null")
    list.find(_.id == id).getOrElse(throw new IllegalArgumentException(s"Invalid id for com.quamevex.prism.enums.CommentLevel : ${id}"))
  }

  def withName(name : String) : CommentLevel = {
    require(name != null, "name cannot be passed as null")
    list.find(_.name == name).getOrElse(throw new IllegalArgumentException(s"Invalid name for com.quamevex.prism.enums.CommentLevel : ${name}"))
  }

  /**
   * Try catches either failure, so a null id and an unknown id both give None.
   */
  def withIdOption(id : String) : Option[CommentLevel] = Try(withId(id)).toOption

  def existsId(id : String) : Boolean = withIdOption(id).isDefined

  /**
   * Uses the same index subtraction as compare, so a sorted list of levels comes out as Flow,
   * Task.
   */
  implicit object CommentLevelOrdering extends Ordering[CommentLevel] {
    override def compare(first: CommentLevel, second: CommentLevel): Int = first.index - second.index
  }
}
