package com.quamevex.browsermongo.flow

import com.mongodb.casbah.Imports._

/**
 * Mixable only into FlowRow, which supplies fqFlowName; "hr::onboard" gives "onboard".
 */
trait FlowRowExtn extends FlowRowExtnTrait {
  self:FlowRow =>

  // last segment of the "::"-separated fully qualified flow name
  override lazy val flowName: String = fqFlowName.split("::").last

}
