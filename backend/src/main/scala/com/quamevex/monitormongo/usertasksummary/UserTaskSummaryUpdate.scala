/*
 * Builds update documents for UserTaskSummaryCollectionTypes rows, with the same six typed fields
 * as UserTaskSummaryQuery; the update map, the options builder and ps go unchanged to the Update
 * base.
 */
package com.quamevex.monitormongo.usertasksummary

import scala.collection.JavaConversions._

import com.iteration3.smile.mongo.query._

object UserTaskSummaryUpdate {

  def apply() : UserTaskSummaryUpdate = new UserTaskSummaryUpdate()
}

class UserTaskSummaryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
                              options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[UserTaskSummaryCollectionTypes] (update, options, ps)
{

  /**
   * Each field builder is created lazily on first use.
   */
  lazy val _id = fieldId("_id")
  lazy val date = fieldCalendarDate("date")
  lazy val teamCode = fieldString("teamCode")
  lazy val taskName = fieldString("taskName")
  lazy val allocatedTo = fieldString("allocatedTo")
  lazy val completedToday = fieldInt("completedToday")
}
