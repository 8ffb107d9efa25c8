package com.intellij.ae.database.core.dbs.timespan

import com.intellij.ae.database.core.activities.WritableDatabaseBackedTimeSpanUserActivity
import com.intellij.ae.database.core.dbs.ActivityDatabase
import java.time.Instant

enum class TimeSpanUserActivityDatabaseManualKind { Start, End }

/**
 * Time spans, one row each: a Start opens a span, the End of the same activity and span id finishes
 * the oldest open one and adds its extra over the start's. An End or a cancel with no open span
 * records nothing.
 */
object TimeSpanUserActivityDatabase {
  internal fun submitManual(activity: WritableDatabaseBackedTimeSpanUserActivity, id: String, kind: TimeSpanUserActivityDatabaseManualKind, extra: Map<String, String>, time: Instant) {
    val json = extra.keys.joinToString(", ", "json_object(", ")") { "?, ?" }
    val extraArgs = extra.flatMap { it.toPair().toList() }.toTypedArray()
    when (kind) {
      TimeSpanUserActivityDatabaseManualKind.Start -> ActivityDatabase.execute(
        "insert into timespan (activity, span_id, started, extra) values (?, ?, ?, $json)",
        activity.id, id, time.toString(), *extraArgs)
      TimeSpanUserActivityDatabaseManualKind.End -> ActivityDatabase.execute(
        "update timespan set ended = ?, extra = json_patch(extra, $json) where rowid = " +
        "(select min(rowid) from timespan where activity = ? and span_id = ? and ended is null)",
        time.toString(), *extraArgs, activity.id, id)
    }
  }

  /**
   * Drops the open span, so that it is never recorded as finished.
   */
  suspend fun cancel(activity: WritableDatabaseBackedTimeSpanUserActivity, id: String) {
    ActivityDatabase.execute("delete from timespan where activity = ? and span_id = ? and ended is null", activity.id, id)
  }
}
