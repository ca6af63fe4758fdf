/*
 * Converts a state name paired with a count to and from plain JavaScript objects with the fields
 * state and count. The ToJs and FromJs instances only forward to toJson and fromJson, so both
 * routes produce and read the same shape.
 */
package solbenor.com.quamevex.valeyreaddata.data

import scala.scalajs.js
import js.annotation._
import scala.annotation.meta.field
import com.iteration3.solbenor.{ FromJs, ToJs }

object StateCount {
  import js.JSConverters._

  implicit val toJs = new ToJs[StateCount] {
    override def toJs(t: StateCount): js.Dynamic = t.toJson
  }

  implicit val fromJs = new FromJs[StateCount] {
    override def fromJs(js1: js.Dynamic): StateCount = fromJson(js1)
  }

  def fromJson(json: js.Dynamic): StateCount = {
    import js.DynamicImplicits._
    StateCount(json.state.asInstanceOf[String], json.count.asInstanceOf[Int])
  }

}

case class StateCount(
  @(JSExport @field) val state: String,
  @(JSExport @field) val count: Int) {

  def toJson: js.Dynamic = {
    import js.Dynamic.{ literal => l }
    import js.DynamicImplicits._
    val ret = l()
    ret.state = this.state
    ret.count = this.count
    ret
  }

  /**
   * For StateCount("open", 3) this gives "StateCount(state=open,count=3)", and a null state prints
   * as state=null.
   */
  override def toString(): String =
    "StateCount(" +
      (if (state == null) "state=null" else "state=" + state.toString) + "," +
      ("count=" + count.toString) + ")"
}
