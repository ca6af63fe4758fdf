package com.quamevex.notifierprocess.message

import com.iteration3.smile.IMessage

/**
 * Asks the notifier process, which sends the mails, for one mail.
 */
case class SendMailMessage(to: List[String], cc: List[String], bcc: List[String], subject: String, body: String) extends IMessage
