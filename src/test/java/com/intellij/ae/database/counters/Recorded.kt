/*
 * Both helpers first read a baseline, then run the block to completion, wait for the host to go
 * idle, and read again. spansOf returns the rows whose rowid is above the baseline. growthOf
 * returns the change in one counter's summed diffs.
 */
package com.intellij.ae.database.counters

import com.intellij.ae.database.core.dbs.ActivityDatabase
import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path

/**
 * What the jobs record, read through the activity database's own connection.
 */
object Recorded {
  init {
    // Deletes the file left by an earlier run so that the counts start from empty.
    // ae.database.path must be set, because Path.of throws on null.
    Files.deleteIfExists(Path.of(System.getProperty("ae.database.path")))
  }

  private fun rows(sql: String, vararg args: Any): List<List<String?>> = ActivityDatabase.connection.prepareStatement(sql).use { statement ->
    args.forEachIndexed { i, arg -> statement.setObject(i + 1, arg) }
    val result = statement.executeQuery()
    // Collects every row as strings, column by column, until next() returns false.
    generateSequence { if (result.next()) List(result.metaData.columnCount) { result.getString(it + 1) } else null }.toList()
  }

  private fun trigger(block: suspend () -> Unit) {
    runBlocking { block() }
    // Waiting for idle lets coroutines launched by listeners finish their writes before the caller
    // reads.
    ApplicationManager.getApplication().waitForIdle()
  }

  /**
   * The spans that the block leaves once the host is idle: activity, span id, started, ended, extra.
   */
  fun spansOf(block: suspend () -> Unit): List<List<String?>> {
    // coalesce turns an empty table into 0, so even the first span ever written has a rowid above
    // the baseline.
    val last = rows("select coalesce(max(rowid), 0) from timespan")[0][0]!!.toLong()
    trigger(block)
    return rows("select activity, span_id, started, ended, extra from timespan where rowid > ?", last)
  }

  fun growthOf(counter: String, block: suspend () -> Unit): Long {
    val sum = { rows("select coalesce(sum(diff), 0) from counter where activity = ?", counter)[0][0]!!.toLong() }
    val before = sum()
    trigger(block)
    // For example, a sum of 5 before the block and 7 after it gives a growth of 2.
    return sum() - before
  }
}
