// Stand-in for the framework "Smile" (test support): fires events at a projection's handler.
package com.iteration3.smile.test

import com.iteration3.smile.stream.{Event, StreamHandler}

abstract class ProjectionFixture {
  def handler: StreamHandler
  def fire(events: Event*): Unit
}
