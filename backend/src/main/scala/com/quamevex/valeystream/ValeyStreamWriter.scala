package com.quamevex.valeystream

import com.iteration3.smile.stream.StreamWriter
import com.quamevex.valeystream.stream.ValeyStreamEventAppendIndicator

/**
 * The event stream of the "ValeyStream" module, which the workflow engine appends to and the
 * projectors read.
 */
object ValeyStreamWriter extends StreamWriter {
  val appendIndicator = ValeyStreamEventAppendIndicator
}
