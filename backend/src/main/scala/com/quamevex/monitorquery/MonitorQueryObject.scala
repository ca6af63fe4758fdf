/*
 * Singleton module object that takes its name, configuration and lifecycle from MonitorQueryTrait.
 */
package com.quamevex.monitorquery

object MonitorQueryObject extends MonitorQueryTrait
