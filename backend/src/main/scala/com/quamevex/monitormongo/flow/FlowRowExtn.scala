/*
 * Sets flowName to the part of fqFlowName after the last "::".
 */
package com.quamevex.monitormongo.flow

trait FlowRowExtn extends FlowRowExtnTrait {
  self: FlowRow =>

  // e.g. prod::[PROPER]abcFlow    ->    [PROPER]abcFlow
  override lazy val flowName = self.fqFlowName.split("::").last

}
