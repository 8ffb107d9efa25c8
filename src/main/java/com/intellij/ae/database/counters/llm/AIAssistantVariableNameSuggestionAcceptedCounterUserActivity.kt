/*
 * Counter activity under a fixed id whose writeVariableAccepted call submits an increment of 1 for
 * each accepted suggestion.
 */
package com.intellij.ae.database.counters.llm

import com.intellij.ae.database.core.activities.WritableDatabaseBackedCounterUserActivity

object AIAssistantVariableNameSuggestionAcceptedCounterUserActivity : WritableDatabaseBackedCounterUserActivity() {
  override val id: String
    get() = "ai.assistant.variable.accepted"

  internal suspend fun writeVariableAccepted() {
    submit(1)
  }
}
