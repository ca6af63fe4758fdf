// Stand-in for the framework "Smile" (actors): what a stream handler uses to halt or resume the
// actor that feeds it.
package com.iteration3.smile.actor

/** Mixed into processors' actors; this stand-in adds nothing to them. */
trait ActorDiagnostics extends akka.actor.Actor

trait SmileActorController {
  def stop(): Unit
  def start(): Unit
}

object SmileActorController {
  val NoController: SmileActorController = new SmileActorController {
    def stop(): Unit = ()
    def start(): Unit = ()
  }
}
