// Stand-in for the framework "Smile" (flows): the flow definitions, and what a module declares of
// its flows and processors.
package com.iteration3.smile.flow

import com.iteration3.smile.Message
import com.iteration3.smile.domain.Processor

/** A task message whose sender is kept. */
trait DoTask extends Message

class Flow

trait FlowMetaData {
  def processorMap: Map[String, Processor] = Map()
}
