/*
 * Declares the abstract flowName that TaskRowExtn supplies for TaskRow.
 */
package com.quamevex.browsermongo.task

trait TaskRowExtnTrait {
	val flowName: String
}
