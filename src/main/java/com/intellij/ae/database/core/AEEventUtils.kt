package com.intellij.ae.database.core

/**
 * The logger category of the activity listeners.
 */
object AEEventUtils
