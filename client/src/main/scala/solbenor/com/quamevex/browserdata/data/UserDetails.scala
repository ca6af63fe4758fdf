package solbenor.com.quamevex.browserdata.data

import solbenor.com.quamevex.prism.data.{AppRole => AppRoleForUser}
import scala.scalajs.js
import scala.scalajs.js.annotation.JSExport
import scala.annotation.meta.field
import com.iteration3.solbenor.{ FromJs, ToJs }
import scala.scalajs.js.JSConverters._

/**
 * Browser data for a single user. Holds the user name, the project name and AppRole for all apps that the user has
 */

object UserDetails {
  /**
   * These implicits route solbenor conversions through toJson and fromJson.
   */
  implicit val toJs = new ToJs[UserDetails] { def toJs(t: UserDetails): js.Dynamic = t.toJson }

  implicit val fromJs = new FromJs[UserDetails] {
    def fromJs(js1: js.Dynamic) = fromJson(js1)
  }

  /**
   * A null or undefined appRoleList reads as an empty list, so JSON without roles still loads; the
   * name fields are cast unchecked.
   */
  def fromJson(json: js.Dynamic): UserDetails = UserDetails(
    userName = json.userName.asInstanceOf[String],
    appRoleList = if(json.appRoleList == null || js.isUndefined(json.appRoleList))
      Nil
    else {
      val arr = json.appRoleList.asInstanceOf[js.Array[js.Dynamic]]
      arr.toList.map(AppRoleForUser.fromJson(_) )
    },
    projectName = json.projectName.asInstanceOf[String]
    )

}

case class UserDetails(
  @(JSExport @field) userName: String,
  appRoleList: List[AppRoleForUser] = List(),
  @(JSExport @field) projectName: String) {
  // Exposed to JavaScript under the name of the Scala list
  @JSExport("appRoleList")
  def appRoleListJS = appRoleList.toJSArray

  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.userName = userName
    // Roles are written as a plain JS array of their own JSON, the shape fromJson reads back.
    ret.appRoleList = appRoleList.map(_.toJson).toJSArray
    ret.projectName = projectName
    ret
  }

  override def toString(): String =
    "UserDetails(" +
      "userName=" + userName + "," +
      "appRoleList=" + appRoleList + "," +
      "projectName=" + projectName + ")"
}
