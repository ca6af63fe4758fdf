/*
 * Declares a read action with no input fields that yields a list of BrowserFlowDashboardSummary.
 * Handlers are supplied from elsewhere. A request's data map is turned into JSON and parsed into
 * an empty Input. createPre then bundles the request, the input and two logic references into a
 * Pre. apply adapts a handler written against Request[Input] so it can run on the Request[Pre]
 * this action builds.
 */
package browserapi.reader.browserdashboard

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.browserdata.data.BrowserFlowDashboardSummary
import play.api.libs.json._
import play.api.mvc.Request
import play.api.mvc.RequestHeader

object GetBrowserFlowDashboardSummaryListView extends Action[GetBrowserFlowDashboardSummaryListViewTypes]{
  type DomainLogicRef = browserapi.reader.browserdashboard.DomainLogicRef
  type QueryLogicRef = browserapi.reader.browserdashboard.QueryLogicRef

  val appId = "BrowserApi"
  val fqName = "reader::BrowserApi::BrowserDashboard.getBrowserFlowDashboardSummaryList"

  val authenticate = true
  val roleList: List[String] = Nil
  val allowed : Option[Boolean] = None

  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = Nil

  /**
   * The map is serialized through MapUtil.toJson and then validated, so the input follows the same
   * path as any JSON body.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input(

  ) extends ActionInput with SecuredGetable {
    val routerUrlFragment = s"browser-api/browserdashboard/get-browser-flow-dashboard-summary-list"

    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    override def toString: String =
      "GetBrowserFlowDashboardSummaryListView.Input(" +
    ")"

  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = {
        // Input has no fields, so every Input serializes to an empty JSON object.
        Json.obj(
        )
      }
    }

    def fromJson(json: JsValue): JsResult[Input] = json.validate(jsonReads)

    implicit object jsonReads extends Reads[Input] {
      override def reads(json: JsValue): JsResult[Input] = {
        // The JSON is never inspected, so this read succeeds for any value, including an empty
        // object or extra keys.
        JsSuccess(Input(
        ))
      }
    }
  }

  import Input._

  /**
   * The domain and query logic references are obtained with Smile.grab each time a Pre is built,
   * not once per action.
   */
  override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, Smile.grab[DomainLogicRef], Smile.grab[QueryLogicRef])

  case class Pre(
    request: RequestHeader,
    input: Input,

    domainLogicRef: DomainLogicRef,

    queryLogicRef: QueryLogicRef

  ) extends ActionPre[Input] {
    def messages = Map[String,String](
)

    def constraints = Map[String, () => Boolean](
    )

    import ConstraintsChecker._

    /**
     * Being lazy, the check runs only when require is first read, and both constraint and message
     * maps are empty here.
     */
    lazy val `require` = checkConstraints(constraints, messages)

  }

  val conditionStatusCodeList: List[(String, Int)] = Nil

  /**
   * Returns f unchanged, for handlers that need the Pre's logic references rather than just the
   * input.
   */
  def pre(f: (Request[Pre]) => List[BrowserFlowDashboardSummary]): ((Request[Pre]) => List[BrowserFlowDashboardSummary]) = f

  def apply(f: (Request[Input]) => List[BrowserFlowDashboardSummary]): ((Request[Pre]) => List[BrowserFlowDashboardSummary]) = (rp: Request[Pre]) => {
    // Mapping the request body from Pre to its input keeps the headers while hiding the logic
    // references from f.
    f(rp.map(_.input))
  }
}
