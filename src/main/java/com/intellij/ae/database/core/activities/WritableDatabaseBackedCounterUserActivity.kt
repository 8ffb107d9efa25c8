package com.intellij.ae.database.core.activities

import com.intellij.ae.database.core.dbs.ActivityDatabase
import com.intellij.ae.database.core.utils.InstantUtils

/**
 * A counter is the sum of the diffs submitted under its id.
 */
abstract class WritableDatabaseBackedCounterUserActivity {
  abstract val id: String

  protected suspend fun submit(diff: Int) {
    ActivityDatabase.execute("insert into counter (activity, diff, time) values (?, ?, ?)", id, diff, InstantUtils.now.toString())
  }
}
