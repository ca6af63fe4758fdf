package com.quamevex.browserquery.querylogic

/**
 * The browser query module's flow logic, bound in AbstractBrowserQueryBinder; no caller asks it
 * anything yet.
 */
trait FlowQueryLogic
