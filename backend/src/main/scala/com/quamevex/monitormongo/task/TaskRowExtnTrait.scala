/*
 * Classes that mix this in must provide flowName as a String.
 */
package com.quamevex.monitormongo.task

trait TaskRowExtnTrait {
	val flowName: String
}
