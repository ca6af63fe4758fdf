/*
 * Defines the closed set of eight flow states. Each state can be looked up by id or by name, and
 * states are ordered by their position in the companion's list. That position is the only thing
 * compare and the implicit Ordering look at, so reordering the list changes every sort and
 * comparison of flow states.
 */
package com.quamevex.valey.enums

import scala.util.Try

sealed abstract class FlowState(val id : String, val name : String) extends Ordered[FlowState] with Serializable {

  /**
   * Lazy so indexOf runs on first use, once the companion's list exists, not while the case
   * objects are built.
   */
  lazy val index = FlowState.list.indexOf(this)
  /**
   * Subtracts list positions: EXIT_Q (6) against CREATED (0) gives 6, so EXIT_Q sorts after
   * CREATED.
   */
  def compare(that: FlowState) = this.index - that.index
  def toNameString = name.toString
}

object FlowState extends Serializable {

  case object CREATED extends FlowState("CREATED", "CREATED")
  case object COMPLETED extends FlowState("COMPLETED", "COMPLETED")
  case object FORCE_COMPLETED extends FlowState("FORCE_COMPLETED", "FORCE_COMPLETED")
  case object CANCELLED extends FlowState("CANCELLED", "CANCELLED")
  case object PENDING_CANCELLED extends FlowState("PENDING_CANCELLED", "PENDING_CANCELLED")
  case object EXCEPTION_Q extends FlowState("EXCEPTION_Q", "EXCEPTION_Q")
  case object EXIT_Q extends FlowState("EXIT_Q", "EXIT_Q")
  case object RESET extends FlowState("RESET", "RESET")

  /**
   * Order here sets index and so every comparison.
   */
  val list : List[FlowState] = List(CREATED, COMPLETED, FORCE_COMPLETED, CANCELLED, PENDING_CANCELLED, EXCEPTION_Q, EXIT_Q, RESET)

  /**
   * A null id fails the require and an unknown id fails the lookup. Both throw
   * IllegalArgumentException.
   */
  def withId(id : String) : FlowState = {
    require(id != null, "id cannot be passed as null")
    list.find(_.id == id).getOrElse(throw new IllegalArgumentException(s"Invalid id for com.quamevex.valey.enums.FlowState : ${id}"))
  }

  /**
   * Matches on name. For every state here the name equals the id, so withName and withId return
   * the same object.
   */
  def withName(name : String) : FlowState = {
    require(name != null, "name cannot be passed as null")
    list.find(_.name == name).getOrElse(throw new IllegalArgumentException(s"Invalid name for com.quamevex.valey.enums.FlowState : ${name}"))
  }

  /**
   * Try catches both failures of withId, so a null id and an unknown id both give None.
   */
  def withIdOption(id : String) : Option[FlowState] = Try(withId(id)).toOption

  def existsId(id : String) : Boolean = withIdOption(id).isDefined

  /**
   * Sorting with this ordering gives the list order, from CREATED to RESET.
   */
  implicit object FlowStateOrdering extends Ordering[FlowState] {
    override def compare(first: FlowState, second: FlowState): Int = first.index - second.index
  }
}
