package com.quamevex.browsermongo.task

/**
 * Lazy, so fqFlowName is read only on first access, after TaskRow is constructed.
 */
trait TaskRowExtn extends TaskRowExtnTrait {
	this: TaskRow =>
	// last segment of the fully qualified flow name
	override lazy val flowName = fqFlowName.split("::").last
}
