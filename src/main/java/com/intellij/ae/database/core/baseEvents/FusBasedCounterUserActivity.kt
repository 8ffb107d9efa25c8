/*
 * Counts the usage-statistics events that a subclass defines. The definition is built once,
 * lazily, the first time id or the catcher needs it. The catcher is handed each logged event and
 * submits a diff of 1 under the definition's id whenever any of the defined events matches.
 */
package com.intellij.ae.database.core.baseEvents

import com.intellij.ae.database.core.activities.WritableDatabaseBackedCounterUserActivity
import com.intellij.ae.database.core.baseEvents.fus.FusEventCatcher
import com.intellij.ae.database.core.baseEvents.fus.FusEventDefinitionBuilder

/**
 * A counter of usage-statistics events: its catcher adds 1 for each event that its definition matches.
 */
abstract class FusBasedCounterUserActivity : WritableDatabaseBackedCounterUserActivity() {
  /**
   * Being lazy keeps define from running while the abstract base is still being constructed. id is
   * read from this value, so the counter's id is the one passed to definition.
   */
  private val definition by lazy { define() }

  override val id: String
    get() = definition.id

  abstract fun define(): FusEventDefinitionBuilder

  protected fun definition(id: String, block: FusEventDefinitionBuilder.() -> Unit) = FusEventDefinitionBuilder(id).apply(block)

  fun getCatcher(): FusEventCatcher = object : FusEventCatcher {
    override suspend fun onEvent(groupId: String, eventId: String, data: Map<String, Any?>) {
      if (definition.matches(groupId, eventId, data)) {
        submit(1)
      }
    }
  }
}
