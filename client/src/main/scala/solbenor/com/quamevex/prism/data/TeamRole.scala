/*
 * Converts a teamCode and role pair to and from a plain JavaScript object. toJson writes both
 * fields under their own names, fromJson reads them back into a TeamRole, and the companion's
 * implicit ToJs and FromJs delegate to these two methods.
 */
package solbenor.com.quamevex.prism.data

import com.iteration3.solbenor.{ FromJs, ToJs }

import scala.annotation.meta.field

case class TeamRole(@(scala.scalajs.js.annotation.JSExport @field) teamCode: String, @(scala.scalajs.js.annotation.JSExport @field) role: String) {
	def toJson: scala.scalajs.js.Dynamic = {
		val ret = scala.scalajs.js.Dynamic.literal()
		ret.updateDynamic("teamCode")(teamCode)
		ret.updateDynamic("role")(role)
		ret
	}

	/**
	 * A null field prints as "teamCode=null" or "role=null", because each value is checked before
	 * toString is called on it.
	 */
	override def toString(): String = {
		"TeamRole(" +
			(if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
			(if (role == null) "role=null" else "role=" + role.toString) +
			")"
	}
}

object TeamRole {
	implicit val toJs = new ToJs[TeamRole] {
		def toJs(t: TeamRole) = t.toJson
	}
	implicit val fromJs = new FromJs[TeamRole] {
		def fromJs(js: scala.scalajs.js.Dynamic) = TeamRole.fromJson(js)
	}

	def fromJson(json: scala.scalajs.js.Dynamic): TeamRole = {
		val teamCode = json.teamCode.asInstanceOf[String]
		val role = json.role.asInstanceOf[String]

		TeamRole(teamCode, role)
	}
}
