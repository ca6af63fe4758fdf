package com.quamevex.monitormongo.task

/**
 * Mixed only into TaskRow; an fqFlowName of just "::" makes flowName throw.
 */
trait TaskRowExtn extends TaskRowExtnTrait {
	self: TaskRow =>

	// last segment of the "::"-separated fully qualified flow name
	override lazy val flowName: String = fqFlowName.split("::").last
}
