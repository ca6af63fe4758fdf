/*
 * Returns the given actor Props unchanged, with no configuration added.
 */
package com.quamevex.monitorprocess.processor.mailsupport

import akka.actor.Props

object MailSupportActorConfig {
  def dressUp(props: Props): Props = {
    props
  }
}
