/*
 * Tracks query executions as time spans whose start and end both carry the DBMS name and the query
 * length as strings. Each event is stamped with an instant passed in by the caller rather than the
 * moment of the write.
 */
package com.intellij.ae.database.counters.dbe

import com.intellij.ae.database.core.activities.WritableDatabaseBackedTimeSpanUserActivity
import com.intellij.ae.database.core.dbs.timespan.TimeSpanUserActivityDatabaseManualKind
import java.time.Instant

object DatabaseQueryExecutionTimeSpanUserActivity : WritableDatabaseBackedTimeSpanUserActivity() {

  override val canBeStale: Boolean
    get() = false

  override val id: String
    get() = "db.query.executed"

  /**
   * querySize is stored as its decimal text, so 42 becomes "42".
   */
  suspend fun writeStart(id: String, dbms: String, querySize: Int, time: Instant) {
    submitManual(id, TimeSpanUserActivityDatabaseManualKind.Start, mapOf(
      "dbms" to dbms,
      "querySize" to querySize.toString()
    ), time)
  }

  suspend fun writeEnd(id: String, dbms: String, querySize: Int, time: Instant) {
    submitManual(id, TimeSpanUserActivityDatabaseManualKind.End, mapOf(
      "dbms" to dbms,
      "querySize" to querySize.toString()
    ), time)
  }
}
