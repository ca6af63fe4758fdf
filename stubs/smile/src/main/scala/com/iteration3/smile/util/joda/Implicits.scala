// Stand-in for the framework "Smile": imported by the code; nothing of it is used.
package com.iteration3.smile.util.joda

object Implicits
