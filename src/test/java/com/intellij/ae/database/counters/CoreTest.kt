/*
 * Checks the core recording paths directly rather than through host events. It covers spans
 * written by the database activities' writeStart, writeEnd and cancel, and a counter's sum under
 * concurrent submits, all read back through Recorded.
 */
package com.intellij.ae.database.counters

import com.intellij.ae.database.counters.dbe.DatabaseImportTimeSpanUserActivity
import com.intellij.ae.database.counters.dbe.DatabaseQueryExecutionTimeSpanUserActivity
import com.intellij.ae.database.counters.llm.AIAssistantLinesOfCodeCounterUserActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test
import java.time.Instant

class CoreTest {
  @Test
  fun `a finished span keeps the start's extra and the caller's times`() {
    val start = Instant.parse("2026-01-01T10:00:00Z")
    val end = start.plusSeconds(3)
    // The rows arrive in insertion order: the import span first, then the query span.
    val (import, query) = Recorded.spansOf {
      DatabaseImportTimeSpanUserActivity.writeStart("import-1", "POSTGRES", "CsvSource", 5, null)
      DatabaseImportTimeSpanUserActivity.writeEnd("import-1")
      DatabaseQueryExecutionTimeSpanUserActivity.writeStart("select 2", "SQLITE", 8, start)
      DatabaseQueryExecutionTimeSpanUserActivity.writeEnd("select 2", "SQLITE", 8, end)
    }
    // The import's writeEnd is given no time, so the test checks only that ended is set.
    assertNotNull(import[3])
    // The extra written at the start, with dataSize stored as the string "5", is still there after
    // the end.
    assertEquals("""{"dbms":"POSTGRES","sourceName":"CsvSource","dataSize":"5"}""", import[4])
    // The instants passed in are stored as their ISO strings and come back unchanged.
    assertEquals(listOf("db.query.executed", "select 2", start.toString(), end.toString()), query.take(4))
  }

  @Test
  fun `a cancelled span, or an end with no start, records nothing`() {
    // cancel deletes the open span, so the later writeEnd finds no open row to update. import-3
    // never started, so its end matches nothing either.
    assertEquals(emptyList<Any>(), Recorded.spansOf {
      DatabaseImportTimeSpanUserActivity.writeStart("import-2", "POSTGRES", "CsvSource", null, null)
      DatabaseImportTimeSpanUserActivity.cancel("import-2")
      DatabaseImportTimeSpanUserActivity.writeEnd("import-2")
      DatabaseImportTimeSpanUserActivity.writeEnd("import-3")
    })
  }

  @Test
  fun `a counter adds up its submits, concurrent ones included`() {
    // 100 coroutines on the default dispatcher each submit 2. coroutineScope waits for all of them
    // before growthOf reads, and ActivityDatabase runs the inserts one at a time, so the sum grows
    // by exactly 200.
    assertEquals(200, Recorded.growthOf("ai.assistant.lines.of.code") {
      coroutineScope {
        repeat(100) { launch(Dispatchers.Default) { AIAssistantLinesOfCodeCounterUserActivity.submitLinesOfCode(2) } }
      }
    })
  }
}
