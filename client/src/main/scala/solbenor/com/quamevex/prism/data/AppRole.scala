/*
 * Moves an appId and role pair between Scala and JavaScript. toJson writes both onto a plain JS
 * object under their own names, fromJson reads the same keys back, and the companion's implicit
 * ToJs and FromJs delegate to those two methods.
 */
package solbenor.com.quamevex.prism.data

import com.iteration3.solbenor.{ FromJs, ToJs }

import scala.annotation.meta.field

case class AppRole(@(scala.scalajs.js.annotation.JSExport @field) appId: String, @(scala.scalajs.js.annotation.JSExport @field) role: String) {
	def toJson: scala.scalajs.js.Dynamic = {
		val ret = scala.scalajs.js.Dynamic.literal()
		ret.updateDynamic("appId")(appId)
		ret.updateDynamic("role")(role)
		ret
	}

	override def toString(): String = {
		"AppRole(" +
			(if (appId == null) "appId=null" else "appId=" + appId.toString) + "," +
			(if (role == null) "role=null" else "role=" + role.toString) +
			")"
	}
}

object AppRole {
	implicit val toJs = new ToJs[AppRole] {
		def toJs(t: AppRole) = t.toJson
	}
	implicit val fromJs = new FromJs[AppRole] {
		def fromJs(js: scala.scalajs.js.Dynamic) = AppRole.fromJson(js)
	}

	def fromJson(json: scala.scalajs.js.Dynamic): AppRole = {
		// These keys must match the ones toJson writes, or a round trip will not rebuild an equal
		// AppRole.
		val appId = json.appId.asInstanceOf[String]
		val role = json.role.asInstanceOf[String]

		AppRole(appId, role)
	}
}
