package com.quamevex.browserquery

/**
 * This is where you can override bindings and provide your own custom implementations
 */
class BrowserQueryBinder extends AbstractBrowserQueryBinder {

  override def configure() = {
    // Without this call none of the default bindings get registered.
    super.configure()

  }

}
