package com.quamevex.monitorprocess

import com.iteration3.Smile
import com.iteration3.smile.SmileAsyncService
import com.quamevex.notifierprocess.message.SendMailMessage

object MonitorProcessObject extends MonitorProcessTrait {
  // Add any implementation that will be used statically here

  // Support email addresses for errors, with a fallback list when not configured
  lazy val supportEmails = Smile.conf.getStringList ("support.emails").getOrElse (
      List ("support.one@mail.example",
            "support.two@mail.example",
            "support.three@mail.example"))

  private def sendMail(
                        to: List[String],
                        cc: List[String] = Nil,
                        bcc: List[String] = Nil,
                        subject: String,
                        body: String): Unit = {
    // For example, subject "Disk full" becomes "Monitor[<env>] Disk full".
    val fullSubject = s"Monitor[${Smile.envName}] $subject"
    val message = SendMailMessage(to, cc, bcc, subject = fullSubject, body = body)
    Smile.grab[SmileAsyncService].publish(message)
  }

  def mailSupport(subject: String, body: String): Unit = {
    // All support addresses go in the to list, with cc and bcc left empty.
    sendMail(supportEmails, subject = subject, body = body)
  }
}
