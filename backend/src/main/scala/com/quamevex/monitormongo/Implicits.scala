package com.quamevex.monitormongo

/**
 * Imported by the flowreset files; it holds no members.
 */
object Implicits
