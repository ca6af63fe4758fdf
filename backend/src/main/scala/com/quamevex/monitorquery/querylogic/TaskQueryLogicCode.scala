/*
 * Answers the task existence check by delegating to the monitormongo TaskQuery.idExists lookup.
 */
package com.quamevex.monitorquery.querylogic

import com.iteration3.smile.Id
import com.quamevex.monitormongo.task.TaskQuery

class TaskQueryLogicCode extends TaskQueryLogic {
  override def taskIdExists(taskId: Id): Boolean = {
    TaskQuery.idExists(taskId)
  }
}
