// Stand-in for the framework "Smile": row and input constraints.
package com.iteration3.smile.common

object Constraints {
  type Constraint = () => Boolean
}

/** A violated constraint (false, or a function giving false) maps to its message. */
object ConstraintsChecker {
  def checkConstraints[K, V](constraints: Map[K, V], messages: Map[K, String]): Map[String, String] =
    constraints.collect {
      case (key, value) if value == false || (value match { case f: Function0[_] => f() == false; case _ => false }) =>
        key.toString -> messages.getOrElse(key, key.toString)
    }
}
