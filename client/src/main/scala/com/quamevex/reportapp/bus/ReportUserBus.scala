/*
 * Declares an empty singleton object in the reportapp bus package.
 */
package com.quamevex.reportapp.bus

object ReportUserBus {
}
