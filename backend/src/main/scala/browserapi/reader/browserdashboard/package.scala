package browserapi.reader

/**
 * The logic the BrowserDashboard readers work with: the flow connector's domain logic and the
 * browser query logic.
 */
package object browserdashboard {
  type DomainLogicRef = com.quamevex.resourceconnector.domainlogic.FlowConnectorDomainLogic
  type QueryLogicRef = com.quamevex.browserquery.querylogic.FlowQueryLogic
}
