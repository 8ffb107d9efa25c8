/*
 * Tracks database import operations as time spans keyed by a caller-supplied id. writeStart opens
 * a span with metadata, writeEnd closes it with none, and cancel discards it through the timespan
 * database.
 */
package com.intellij.ae.database.counters.dbe

import com.intellij.ae.database.core.activities.WritableDatabaseBackedTimeSpanUserActivity
import com.intellij.ae.database.core.dbs.timespan.TimeSpanUserActivityDatabase
import com.intellij.ae.database.core.dbs.timespan.TimeSpanUserActivityDatabaseManualKind

object DatabaseImportTimeSpanUserActivity : WritableDatabaseBackedTimeSpanUserActivity() {

  override val canBeStale: Boolean
    get() = false

  override val id: String
    get() = "db.import"

  suspend fun writeStart(id: String, dbms: String, sourceName: String, dataSize: Long?, sourceDbms: String?) {
    // Null optional values are left out of the map rather than stored as text. dataSize is written
    // in decimal, so 1024 becomes "1024".
    submitManual(id, TimeSpanUserActivityDatabaseManualKind.Start, buildMap {
      put("dbms", dbms)
      put("sourceName", sourceName)
      if (dataSize != null) {
        put("dataSize", dataSize.toString())
      }
      if (sourceDbms != null) {
        put("sourceDbms", sourceDbms)
      }
    })
  }

  suspend fun writeEnd(id: String) {
    submitManual(id, TimeSpanUserActivityDatabaseManualKind.End, emptyMap())
  }

  suspend fun cancel(id: String) {
    (getDatabase() as TimeSpanUserActivityDatabase).cancel(this, id)
  }
}
