/*
 * Holds four strings naming a team, a flow and a task, and maps them to and from plain JavaScript
 * objects. The companion's implicit ToJs and FromJs instances delegate to toJson and fromJson, so
 * any code that asks for those type classes uses this mapping.
 */
package solbenor.com.quamevex.resourcecdata.data

import com.iteration3.solbenor._

import scala.annotation.meta.field
import scala.scalajs.js
import scala.scalajs.js.Dynamic.literal
import scala.scalajs.js.annotation.JSExport

case class FqTaskName(
	@(JSExport @field) teamCode:String,
	@(JSExport @field) fqFlowName:String,
	@(JSExport @field) fqTaskName:String,
	@(JSExport @field) taskName:String
) {

	/**
	 * Property names must match the names fromJson reads, so that a round trip keeps all four
	 * values.
	 */
	def toJson:js.Dynamic={
		val ret = literal()

		ret.updateDynamic("teamCode")(teamCode)
		ret.updateDynamic("fqFlowName")(fqFlowName)
		ret.updateDynamic("fqTaskName")(fqTaskName)
		ret.updateDynamic("taskName")(taskName)

		ret
	}

	/**
	 * A null field prints as "name=null" instead of throwing.
	 */
	override def toString(): String = {
		"FqTaskName(" +
			(if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
			(if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
			(if (fqTaskName == null) "fqTaskName=null" else "fqTaskName=" + fqTaskName.toString) + "," +
			(if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + ")"
	}
}

object FqTaskName{

	implicit val toJs:ToJs[FqTaskName] = new ToJs[FqTaskName] {
		def toJs(t: FqTaskName):js.Dynamic= {
			t.toJson
		}
	}

	implicit val fromJs:com.iteration3.solbenor.FromJs[FqTaskName] = new com.iteration3.solbenor.FromJs[FqTaskName] {
		def fromJs(js1:js.Dynamic):FqTaskName={
			FqTaskName.fromJson(js1)
		}
	}

	def fromJson(json:js.Dynamic) = {
		// Reads the same property names that toJson writes, with no check on any value before the
		// cast.
		FqTaskName(teamCode=json.teamCode.asInstanceOf[String],
			fqFlowName=json.fqFlowName.asInstanceOf[String],
			fqTaskName=json.fqTaskName.asInstanceOf[String],
			taskName=json.taskName.asInstanceOf[String]
		)
	}
}
