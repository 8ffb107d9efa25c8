/*
 * Defines a FUS-based counter activity, keyed ai.assistant.commit.msg.gen, that matches the
 * llm.action.events commit.generation.finished event; the nested factory returns this object's
 * catcher.
 */
package com.intellij.ae.database.counters.llm

import com.intellij.ae.database.core.baseEvents.FusBasedCounterUserActivity
import com.intellij.ae.database.core.baseEvents.fus.FusEventCatcher
import com.intellij.ae.database.core.baseEvents.fus.FusEventDefinitionBuilder

object AIAssistantCommitMessagesGeneratedCounterUserActivity : FusBasedCounterUserActivity() {
  class Factory: FusEventCatcher.Factory {
    override fun getInstance(): FusEventCatcher = AIAssistantCommitMessagesGeneratedCounterUserActivity.getCatcher()
  }

  override fun define(): FusEventDefinitionBuilder {
    return definition("ai.assistant.commit.msg.gen") {
      event("llm.action.events", "commit.generation.finished") {
        // Restricts the match to events whose state field is SUCCEED.
        field("state", "SUCCEED")
      }
    }
  }
}
