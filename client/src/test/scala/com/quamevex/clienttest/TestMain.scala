/*
 * Runs the client tests strictly in sequence: run starts each test only from the completion
 * callback of the one before. test and testAsync turn a thrown exception into a failed future, so
 * a throwing body counts as a failure instead of ending the run. After the last test, the totals
 * are printed and node exits with 1 if any failed.
 */
package com.quamevex.clienttest

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.{Future, Promise}
import scala.scalajs.js
import scala.util.{Failure, Success, Try}

/** Runs the client tests one after another under node and exits non-zero on a failure. */
object TestMain {

  type Test = (String, () => Future[Unit])

  def test(name: String)(body: => Unit): Test = (name, () => Future.fromTry(Try(body)))

  def testAsync(name: String)(body: => Future[Unit]): Test = (name, () => try body catch { case e: Throwable => Future.failed(e) })

  def main(): Unit = run(ClientDataTest.tests ++ BrowserDashboardBusTest.tests ++ BrowserDashboardActionsTest.tests, 0, 0)

  private def run(tests: List[Test], passed: Int, failed: Int): Unit = tests match {
    case Nil =>
      println(s"$passed passed, $failed failed")
      js.Dynamic.global.process.exit(if (failed == 0) 0 else 1)
    case (name, body) :: rest =>
      val timeout = Promise[Unit]()
      // Any body still unsettled after 5000 ms loses the race below with a "timed out" failure;
      // the timer is cleared once the race settles.
      val handle = js.timers.setTimeout(5000)(timeout.tryFailure(new Exception("timed out")))
      Future.firstCompletedOf(List(body(), timeout.future)).onComplete { result =>
        js.timers.clearTimeout(handle)
        result match {
          case Success(_) => println(s"passed: $name"); run(rest, passed + 1, failed)
          case Failure(e) => println(s"FAILED: $name: $e"); run(rest, passed, failed + 1)
        }
      }
  }
}
