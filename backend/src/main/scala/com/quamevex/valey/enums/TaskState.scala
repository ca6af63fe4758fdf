/*
 * Defines the closed set of fourteen task states. Each state can be looked up by id or by name,
 * and states are ordered by their position in the companion's list. compare and the implicit
 * Ordering both subtract those positions, so inserting or moving a state in the list shifts the
 * index of every state after it and changes how they compare.
 */
package com.quamevex.valey.enums

import scala.util.Try

sealed abstract class TaskState(val id : String, val name : String) extends Ordered[TaskState] with Serializable {

  /**
   * Lazy so indexOf runs on first use, once the companion's list exists, not while the case
   * objects are built.
   */
  lazy val index = TaskState.list.indexOf(this)
  /**
   * Subtracts list positions: STARTED (5) against ALLOCATED (4) gives 1, so STARTED sorts after
   * ALLOCATED.
   */
  def compare(that: TaskState) = this.index - that.index
  def toNameString = name.toString
}

object TaskState extends Serializable {

  /**
   * Each state's id and name are the same string, so a stored string resolves the same way through
   * withId and withName.
   */
  case object CREATED extends TaskState("CREATED", "CREATED")
  case object TO_BE_ALLOCATED extends TaskState("TO_BE_ALLOCATED", "TO_BE_ALLOCATED")
  case object TO_BE_PULLED extends TaskState("TO_BE_PULLED", "TO_BE_PULLED")
  case object RESOURCE_UNAVAILABLE extends TaskState("RESOURCE_UNAVAILABLE", "RESOURCE_UNAVAILABLE")
  case object ALLOCATED extends TaskState("ALLOCATED", "ALLOCATED")
  case object STARTED extends TaskState("STARTED", "STARTED")
  case object PARTIALLY_COMPLETED extends TaskState("PARTIALLY_COMPLETED", "PARTIALLY_COMPLETED")
  case object COMPLETED extends TaskState("COMPLETED", "COMPLETED")
  case object FORCE_COMPLETED extends TaskState("FORCE_COMPLETED", "FORCE_COMPLETED")
  case object CANCELLED extends TaskState("CANCELLED", "CANCELLED")
  case object PENDING_CANCELLED extends TaskState("PENDING_CANCELLED", "PENDING_CANCELLED")
  case object EXCEPTION_Q extends TaskState("EXCEPTION_Q", "EXCEPTION_Q")
  case object EXIT_Q extends TaskState("EXIT_Q", "EXIT_Q")
  case object RESET extends TaskState("RESET", "RESET")

  /**
   * Order here sets index and so every comparison.
   */
  val list : List[TaskState] = List(CREATED, TO_BE_ALLOCATED, TO_BE_PULLED, RESOURCE_UNAVAILABLE, ALLOCATED, STARTED, PARTIALLY_COMPLETED, COMPLETED, FORCE_COMPLETED, CANCELLED, PENDING_CANCELLED, EXCEPTION_Q, EXIT_Q, RESET)

  /**
   * A null id fails the require and an unknown id fails the lookup. Both throw
   * IllegalArgumentException, with the id in the message.
   */
  def withId(id : String) : TaskState = {
    require(id != null, "id cannot be passed as null")
    list.find(_.id == id).getOrElse(throw new IllegalArgumentException(s"Invalid id for com.quamevex.valey.enums.TaskState : ${id}"))
  }

  /**
   * Matches on name rather than id. Since they are equal here, withName("RESET") and
   * withId("RESET") both return RESET.
   */
  def withName(name : String) : TaskState = {
    require(name != null, "name cannot be passed as null")
    list.find(_.name == name).getOrElse(throw new IllegalArgumentException(s"Invalid name for com.quamevex.valey.enums.TaskState : ${name}"))
  }

  /**
   * Try catches both failures of withId, so a null id and an unknown id both give None.
   */
  def withIdOption(id : String) : Option[TaskState] = Try(withId(id)).toOption

  /**
   * Gives false for a null id as well as for an unknown one, since withIdOption never throws.
   */
  def existsId(id : String) : Boolean = withIdOption(id).isDefined

  /**
   * Sorting with this ordering gives the list order, from CREATED through RESET.
   */
  implicit object TaskStateOrdering extends Ordering[TaskState] {
    override def compare(first: TaskState, second: TaskState): Int = first.index - second.index
  }
}
