/*
 * Query contract for checking whether a task id exists.
 */
package com.quamevex.monitorquery.querylogic

import com.iteration3.smile.Id

trait TaskQueryLogic {
  def taskIdExists(taskId: Id): Boolean
}
