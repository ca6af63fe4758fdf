/*
 * Message object that triggers removal of old monitoring data from the database.
 */
package com.quamevex.monitorprocess.message

import com.iteration3.smile.IMessage

case object CleanUpDb extends IMessage
