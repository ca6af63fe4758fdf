/*
 * Message object that clears the completed-today count on task summaries.
 */
package com.quamevex.monitorprocess.message

import com.iteration3.smile.IMessage

case object ResetCounts extends IMessage
