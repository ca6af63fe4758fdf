package browserapi

import com.quamevex.valey.enums.TaskState

/**
 * The Browser API module. Its settings are the application's (api.Browser.*), so it has no conf of
 * its own.
 */
object BrowserApiObject {

  /**
   * The task states that count as ready, and as started, as the monitor projection groups them.
   */
  val READY_TASK_STATE_LIST: List[TaskState] = List(TaskState.TO_BE_ALLOCATED, TaskState.TO_BE_PULLED, TaskState.RESOURCE_UNAVAILABLE)
  val STARTED_TASK_STATE_LIST: List[TaskState] = List(TaskState.STARTED, TaskState.PARTIALLY_COMPLETED)
}
