/*
 * Declares the flowName value that FlowRowExtn supplies for FlowRow.
 */
package com.quamevex.browsermongo.flow

import com.mongodb.casbah.Imports._

trait FlowRowExtnTrait {
  val flowName: String
}
