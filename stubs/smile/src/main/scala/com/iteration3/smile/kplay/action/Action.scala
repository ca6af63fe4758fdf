// Stand-in for the framework "Smile" (web actions): an action and its handler served as a Play
// route on Play's Netty server. Sign-in is a stand-in too: an action that needs a signed-in user
// takes the user name from the header X-User, which a sign-in proxy in front of the back end
// would set.
package com.iteration3.smile.kplay.action

import com.iteration3.smile.Jsonable
import play.api.libs.json._
import play.api.mvc.Results._
import play.api.mvc.{Request, RequestHeader, Result}
import play.core.server.{NettyServer, Server, ServerConfig}

import scala.util.Try

trait ActionTypes {
  type Input <: ActionInput
  type Pre <: ActionPre[Input]
}

trait ActionInput {
  def routerUrlFragment: String
}

/** An input read by GET. */
trait SecuredGetable

trait ActionPre[I] {
  def request: RequestHeader
  def input: I
  /** The preconditions that fail, each with its message. */
  def require: Map[String, String]
}

trait Action[T <: ActionTypes] {
  val authenticate: Boolean
  def createInput(data: Map[String, Any]): JsResult[T#Input]
  def createPre(request: RequestHeader, input: T#Input): T#Pre
}

/** Serves GET /routerUrlFragment: 401 without a signed-in user when the action needs one, 400 for
  * bad input or failed preconditions, 500 for an exception, else 200 with the handler's list. */
class ActionRoute[T <: ActionTypes](action: Action[T], handler: Request[T#Pre] => List[Jsonable]) {

  /** The route's path, from an input built with no parameters. */
  val path: String = "/" + action.createInput(Map()).get.routerUrlFragment

  private def messages(list: Iterable[String]) = JsArray(list.toSeq.map(message => Json.obj("message" -> message)))

  def serve(request: RequestHeader): Result = Try {
    if (action.authenticate && request.headers.get("X-User").isEmpty) Unauthorized(messages(List("Not signed in")))
    else action.createInput(request.queryString.mapValues(_.head)) match {
      case JsError(errors) => BadRequest(messages(errors.map { case (path, e) => s"$path: ${e.map(_.message).mkString(", ")}" }))
      case JsSuccess(input, _) =>
        val pre = action.createPre(request, input)
        if (pre.require.nonEmpty) BadRequest(messages(pre.require.values))
        else Ok(JsArray(handler(Request(request, pre)).map(_.toJson)))
    }
  }.recover { case e => InternalServerError(messages(List(e.toString))) }.get
}

object ActionRoute {
  def apply[T <: ActionTypes](action: Action[T])(handler: Request[T#Pre] => List[Jsonable]): ActionRoute[T] = new ActionRoute(action, handler)

  /** Serves the routes on the port until the server is stopped. */
  def serve(port: Int, routes: List[ActionRoute[_]]): Server =
    NettyServer.fromRouterWithComponents(ServerConfig(port = Some(port))) { components => {
      case request if request.method == "GET" && routes.exists(_.path == request.path) =>
        components.defaultActionBuilder(request => routes.find(_.path == request.path).get.serve(request))
    }}
}
