/*
 * Counts successful test generations: the definition matches the finished-test-generation event
 * from the LLM action event group, and the nested factory hands out this object's catcher.
 */
package com.intellij.ae.database.counters.llm

import com.intellij.ae.database.core.baseEvents.FusBasedCounterUserActivity
import com.intellij.ae.database.core.baseEvents.fus.FusEventCatcher
import com.intellij.ae.database.core.baseEvents.fus.FusEventDefinitionBuilder
import com.intellij.ae.database.core.baseEvents.fus.FusEventDefinitionField

object AIAssistantTestGeneratedCounterUserActivity : FusBasedCounterUserActivity() {
  class Factory : FusEventCatcher.Factory {
    override fun getInstance(): FusEventCatcher = AIAssistantTestGeneratedCounterUserActivity.getCatcher()
  }

  override fun define(): FusEventDefinitionBuilder = definition("ai.assistant.test.gen") {
    event("llm.action.events", "test.generation.finished") {
      // The field is typed as boxed Boolean; only a value equal to true passes, so false or null
      // is not counted.
      fields["succeed"] = FusEventDefinitionField(Boolean::class.javaObjectType) { it == true }
    }
  }
}
