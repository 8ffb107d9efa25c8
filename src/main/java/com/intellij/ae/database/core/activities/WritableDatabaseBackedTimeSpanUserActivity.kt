/*
 * Base for time-span activities: a subclass supplies its activity id and submits start or end
 * marks, which are passed along with this activity to TimeSpanUserActivityDatabase.
 */
package com.intellij.ae.database.core.activities

import com.intellij.ae.database.core.dbs.timespan.TimeSpanUserActivityDatabase
import com.intellij.ae.database.core.dbs.timespan.TimeSpanUserActivityDatabaseManualKind
import com.intellij.ae.database.core.utils.InstantUtils
import java.time.Instant

abstract class WritableDatabaseBackedTimeSpanUserActivity {
  abstract val id: String
  abstract val canBeStale: Boolean

  /**
   * The id parameter is the span id, not the activity id. Time defaults to the current instant, so
   * a caller passes one only to record a moment it already knows.
   */
  protected suspend fun submitManual(id: String, kind: TimeSpanUserActivityDatabaseManualKind, extra: Map<String, String>, time: Instant = InstantUtils.now) {
    getDatabase().submitManual(this, id, kind, extra, time)
  }

  protected suspend fun getDatabase(): TimeSpanUserActivityDatabase = TimeSpanUserActivityDatabase
}
