// Stand-in for the framework "Smile": an instant in time.
package com.iteration3.smile.primitive

import com.iteration3.smile.CalendarDate
import org.joda.time.LocalDate

case class DateTime(millis: Long) {
  def toCalendarDateIndia: CalendarDate = CalendarDate(new LocalDate(millis, CalendarDate.India))
  def toDate: java.util.Date = new java.util.Date(millis)
  override def toString: String = new org.joda.time.DateTime(millis, CalendarDate.India).toString
}

object DateTime {
  def now: DateTime = DateTime(System.currentTimeMillis)
}
