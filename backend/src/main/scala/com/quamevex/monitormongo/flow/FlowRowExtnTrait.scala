/*
 * Declares the abstract flowName that row extensions must supply.
 */
package com.quamevex.monitormongo.flow

trait FlowRowExtnTrait {

  val flowName: String

}
