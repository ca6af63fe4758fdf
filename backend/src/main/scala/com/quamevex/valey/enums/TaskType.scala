/*
 * Defines two task kinds, Human and System, each with an id and a name, ordered by their position
 * in the companion's list. Lookups scan that list and throw on no match, and the Option form turns
 * any failure, a null id included, into None.
 */
package com.quamevex.valey.enums

import scala.util.Try

sealed abstract class TaskType(val id : String, val name : String) extends Ordered[TaskType] with Serializable {

  /**
   * Lazy so indexOf runs on first use, once the companion's list exists, not while the case
   * objects are built.
   */
  lazy val index = TaskType.list.indexOf(this)
  /**
   * Index difference orders by list position: Human (0) against System (1) gives -1.
   */
  def compare(that: TaskType) = this.index - that.index
  def toNameString = name.toString
}

object TaskType extends Serializable {

  case object Human extends TaskType("Human", "Human")
  case object System extends TaskType("System", "System")

  /**
   * Order here sets index and so every comparison.
   */
  val list : List[TaskType] = List(Human, System)

  def withId(id : String) : TaskType = {
    require(id != null, "id cannot be passed as null")
    list.find(_.id == id).getOrElse(throw new IllegalArgumentException(s"Invalid id for com.quamevex.valey.enums.TaskType : ${id}"))
  }

  def withName(name : String) : TaskType = {
    require(name != null, "name cannot be passed as null")
    list.find(_.name == name).getOrElse(throw new IllegalArgumentException(s"Invalid name for com.quamevex.valey.enums.TaskType : ${name}"))
  }

  /**
   * A null id fails the require inside Try, so it yields None and existsId gives false.
   */
  def withIdOption(id : String) : Option[TaskType] = Try(withId(id)).toOption

  def existsId(id : String) : Boolean = withIdOption(id).isDefined

  implicit object TaskTypeOrdering extends Ordering[TaskType] {
    override def compare(first: TaskType, second: TaskType): Int = first.index - second.index
  }
}
