package com.quamevex.browserquery

/** This is the main API for this Smile module.
 *
 * All calls to this module should be made using this API. */
object BrowserQueryObject extends BrowserQueryTrait
