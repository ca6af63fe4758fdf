/*
 * Maps view names to projector instances obtained through Smile.grab when the object first
 * initializes: the top-level "Monitor" view and its sub-views.
 */
package com.quamevex.monitorquery

import com.iteration3.Smile
import com.iteration3.smile.query.{QueryMetaData, Projector}

object MonitorQueryMetaData extends QueryMetaData {

  val viewObjectMap: Map[String, Projector] = Map(
        "Monitor" -> Smile.grab[com.quamevex.monitorquery.projector.monitor.MonitorProjector]
  )

  /**
   * Keyed first by parent view name, then by sub-view name ("Flow" or "Task").
   */
  val subViewObjectMap: Map[String, Map[String, Projector]] = Map(
        "Monitor" -> Map(
        "Flow" -> Smile.grab[com.quamevex.monitorquery.projector.monitor.FlowGroupMonitorProjector],
        "Task" -> Smile.grab[com.quamevex.monitorquery.projector.monitor.TaskGroupMonitorProjector])
    )
}
