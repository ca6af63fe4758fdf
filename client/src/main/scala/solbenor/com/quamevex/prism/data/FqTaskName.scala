/*
 * Carries teamCode, fqFlowName, fqTaskName and taskName across the Scala.js boundary, and the
 * JSExport field annotations let JavaScript read them directly. toJson and fromJson convert to and
 * from a plain object keyed by the field names. The companion's implicit ToJs and FromJs instances
 * delegate to those methods.
 */
package solbenor.com.quamevex.prism.data

import com.iteration3.solbenor.{ FromJs, ToJs }

import scala.annotation.meta.field

case class FqTaskName(@(scala.scalajs.js.annotation.JSExport @field) teamCode: String, @(scala.scalajs.js.annotation.JSExport @field) fqFlowName: String, @(scala.scalajs.js.annotation.JSExport @field) fqTaskName: String, @(scala.scalajs.js.annotation.JSExport @field) taskName: String) {
	def toJson: scala.scalajs.js.Dynamic = {
		val ret = scala.scalajs.js.Dynamic.literal()
		ret.updateDynamic("teamCode")(teamCode)
		ret.updateDynamic("fqFlowName")(fqFlowName)
		ret.updateDynamic("fqTaskName")(fqTaskName)
		ret.updateDynamic("taskName")(taskName)
		ret
	}

	/**
	 * Each field is tested for null before toString is called on it, so a null value prints as,
	 * for example, "taskName=null" instead of throwing.
	 */
	override def toString(): String = {
		"FqTaskName(" +
			(if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
			(if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
			(if (fqTaskName == null) "fqTaskName=null" else "fqTaskName=" + fqTaskName.toString) + "," +
			(if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) +
			")"
	}
}

object FqTaskName {
	implicit val toJs = new ToJs[FqTaskName] {
		def toJs(t: FqTaskName) = t.toJson
	}
	implicit val fromJs = new FromJs[FqTaskName] {
		def fromJs(js: scala.scalajs.js.Dynamic) = FqTaskName.fromJson(js)
	}

	/**
	 * Properties are read by the same four key names toJson writes, so renaming a key on only one
	 * side breaks the round trip.
	 */
	def fromJson(json: scala.scalajs.js.Dynamic): FqTaskName = {
		val teamCode = json.teamCode.asInstanceOf[String]
		val fqFlowName = json.fqFlowName.asInstanceOf[String]
		val fqTaskName = json.fqTaskName.asInstanceOf[String]
		val taskName = json.taskName.asInstanceOf[String]

		FqTaskName(teamCode, fqFlowName, fqTaskName, taskName)
	}
}
