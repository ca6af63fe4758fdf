package com.quamevex.monitorprocess.processor.background

import akka.actor.Props

object BackgroundActorConfig {
  /**
   * Returns props unchanged, so actors start exactly as configured.
   */
  def dressUp(props: Props): Props = {
    props // No proxy at this point.
  }
}
