package com.intellij.ae.database.counters.llm

import com.intellij.ae.database.core.activities.WritableDatabaseBackedCounterUserActivity
import com.intellij.openapi.diagnostic.logger

/**
 * Logger named after the lines-of-code activity class, private to this file.
 */
private val logger = logger<AIAssistantLinesOfCodeCounterUserActivity>()

object AIAssistantLinesOfCodeCounterUserActivity : WritableDatabaseBackedCounterUserActivity() {
  override val id: String
    get() = "ai.assistant.lines.of.code"

  internal suspend fun submitMarkdownMessage(markdownMessage: String) {
    val loc = countLinesOfCode(markdownMessage)
    // Messages without fenced code submit nothing, so zero is never recorded here.
    if (loc > 0) {
      submit(loc)
    }
  }

  internal suspend fun submitLinesOfCode(loc: Int) {
    submit(loc)
  }

  // Counts lines inside ``` fenced blocks; the fence lines themselves are not counted
  private fun countLinesOfCode(markdown: String): Int {
    var isInsideCodeBlock = false
    var lineCount = 0
    val lines = markdown.lines()

    for (line in lines) {
      // Any line containing ``` toggles the state, so an unclosed fence counts every remaining
      // line; "```\na\nb\n```" gives 2.
      if (line.contains("```")) {
        isInsideCodeBlock = !isInsideCodeBlock
      }
      else if (isInsideCodeBlock) {
        lineCount++
      }
    }

    return lineCount
  }
}
