/*
 * Holds a team code with its role list, converting to and from plain JS objects. The companion's
 * implicit ToJs and FromJs instances delegate to toJson and fromJson, which carry roleList as a JS
 * array.
 */
package solbenor.com.quamevex.monitordata.data

import com.iteration3.solbenor.{ToJs, FromJs}

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.JSExport

case class TeamRole(@JSExport teamCode: String, roleList: List[String] = List[String]()) {

  /**
   * A Scala List is not usable from JS, so the list is exported under the same name as a JS array.
   */
  @JSExport("roleList")
  def roleListJS = roleList.toJSArray

  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("teamCode")(teamCode)
    // Writes a JS array, which the js.Array cast in fromJson expects when reading it back.
    ret.updateDynamic("roleList")(roleListJS)
    ret
  }

  /**
   * Each field is checked for null before its toString is called.
   */
  override def toString(): String =
    "TeamRole(" +
      (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) +
      "," +
      (if (roleList == null) "roleList=null" else "roleList=" + roleList.toString) +
      ")"
}

object TeamRole {
  implicit val toJs = new ToJs[TeamRole] {
    def toJs(t: TeamRole): js.Dynamic = t.toJson
  }

  implicit val fromJs = new FromJs[TeamRole] {
    def fromJs(js1: js.Dynamic): TeamRole = TeamRole.fromJson(js1)
  }

  /**
   * A null or undefined roleList becomes an empty list, so {teamCode: "A"} yields TeamRole("A",
   * List()).
   */
  def fromJson(json: js.Dynamic): TeamRole = TeamRole(json.selectDynamic("teamCode").asInstanceOf[String],
    if (json.selectDynamic("roleList")!=null && !js.isUndefined(json.selectDynamic("roleList")))
      json.selectDynamic("roleList").asInstanceOf[js.Array[String]].toList
    else
      List[String]()
  )

}
