/*
 * Reads the clock again on each access of now.
 */
package com.intellij.ae.database.core.utils

import java.time.Instant

object InstantUtils {
  val now: Instant
    get() = Instant.now()
}
