/*
 * Concrete lifecycle that MonitorMongoTrait grabs; it keeps the inherited empty hooks.
 */
package com.quamevex.monitormongo

class MonitorMongoLifeCycle extends MonitorMongoLifeCycleTrait
