/*
 * Implements FlowQueryLogic as a class that adds no members of its own.
 */
package com.quamevex.browserquery.querylogic

class FlowQueryLogicCode extends FlowQueryLogic
