/*
 * Drives the host through the stubs with the events that the AI assistant's features raise, and
 * checks through Recorded.growthOf how much each counter grows. Each test mixes the events that
 * should count with near misses and expects only the former to be counted. Statistics events go
 * through FeatureUsageLogger, name suggestions through a shown lookup, inline completions through
 * InlineCompletionSession, and chat answers through a chat made by ChatSessionHost.
 */
package com.intellij.ae.database.counters

import com.intellij.codeInsight.inline.completion.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType
import com.intellij.codeInsight.inline.completion.InlineCompletionSession
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.internal.statistic.eventLog.FeatureUsageLogger
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.CompletedState
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.ml.llm.refactorings.LlmLookupManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AIAssistantCountersTest {
  private val project = ProjectManager.openProject("ai")

  private fun log(eventId: String, data: Map<String, Any>, group: String = "llm.action.events") = FeatureUsageLogger.log(group, eventId, data)

  /**
   * Each completion begins with a Show of the text. The given events then follow in order, all
   * sent to the same listeners.
   */
  private fun complete(text: String, vararg events: InlineCompletionEventType) =
    (listOf(InlineCompletionEventType.Show(InlineCompletionElement(text))) + events).forEach(InlineCompletionSession::send)

  @Test
  fun `succeeded commit messages of the AI group are counted`() {
    // Two SUCCEED events in the AI group count. A FAILED state does not count, and neither does
    // the same event logged under vcs.events, so the expected growth is 2.
    assertEquals(2, Recorded.growthOf("ai.assistant.commit.msg.gen") {
      repeat(2) { log("commit.generation.finished", mapOf("state" to "SUCCEED")) }
      log("commit.generation.finished", mapOf("state" to "FAILED"))
      log("commit.generation.finished", mapOf("state" to "SUCCEED"), group = "vcs.events")
    })
  }

  @Test
  fun `succeeded generated tests are counted, not those whose field is false, absent or of another type`() {
    // Of the four events, only the Boolean true is expected to count: false fails, the absent
    // field reads as null, and the string "true" is of another type.
    assertEquals(1, Recorded.growthOf("ai.assistant.test.gen") {
      log("test.generation.finished", mapOf("succeed" to true))
      log("test.generation.finished", mapOf("succeed" to false))
      log("test.generation.finished", emptyMap())
      log("test.generation.finished", mapOf("succeed" to "true"))
    })
  }

  @Test
  fun `accepted AI name suggestions are counted, not ordinary items nor suggestions turned off`() {
    val settings = ApplicationManager.getApplication().service<LLMSettingsManager>()
    // The two AI suggestions count and the plain LookupElement does not. The third suggestion is
    // picked in a new lookup while suggestions are off, so the total stays at 2.
    assertEquals(2, Recorded.growthOf("ai.assistant.variable.accepted") {
      val lookup = LookupImpl(project).apply { show() }
      repeat(2) { lookup.selectItem(LlmLookupManagerListener.LlmLookupElement()) }
      lookup.selectItem(LookupElement())
      settings.isNameSuggestionsEnabled = false
      try {
        LookupImpl(project).apply { show() }.selectItem(LlmLookupManagerListener.LlmLookupElement())
      }
      finally {
        // Restoring the setting in finally keeps it on for later tests that share the application
        // service, even if the selection throws.
        settings.isNameSuggestionsEnabled = true
      }
    })
  }

  @Test
  fun `inserted inline completions count their lines, less a typed-over first line, and hidden or blank ones none`() {
    // The first completion inserts 3 lines. In the second, Change(5) types over all of "foo()", so
    // only 1 line is counted. A Hide before the Insert, and a blank text, add nothing. That gives
    // 3 + 1 = 4.
    assertEquals(4, Recorded.growthOf("ai.assistant.lines.of.code") {
      complete("val a = 1\nval b = 2\nprintln(a + b)", InlineCompletionEventType.Insert, InlineCompletionEventType.Hide)
      complete("foo()\nbar()", InlineCompletionEventType.Change(5), InlineCompletionEventType.Insert, InlineCompletionEventType.Hide)
      complete("x\ny", InlineCompletionEventType.Hide, InlineCompletionEventType.Insert)
      complete("  ", InlineCompletionEventType.Insert, InlineCompletionEventType.Empty)
    })
  }

  @Test
  fun `completed AI chat answers count their lines of code, user messages and pending answers none`() {
    val chat = ChatSessionHost.getInstance(project).createChat()
    // Created outside the block so that the second block can complete it.
    val pending = CompletableMessage(ChatMessageAuthor.Assistant, "```\nval c = 3\n```")
    // The user's code block, the answer without code, and the still-pending answer add nothing.
    // The completed answer's fenced block holds two lines, giving 2.
    assertEquals(2, Recorded.growthOf("ai.assistant.lines.of.code") {
      chat.addMessage(CompletableMessage(ChatMessageAuthor.User, "```\nval d = 4\n```"))
      val answer = CompletableMessage(ChatMessageAuthor.Assistant, "Here:\n```kotlin\nfun a() = 1\nval b = 2\n```\ndone")
      chat.addMessage(answer)
      answer.stateFlow.value = CompletedState
      chat.addMessage(CompletableMessage(ChatMessageAuthor.Assistant, "No code here").apply { stateFlow.value = CompletedState })
      chat.addMessage(pending)
    })
    // counted once it completes, and not again when the chat goes on
    assertEquals(1, Recorded.growthOf("ai.assistant.lines.of.code") {
      // Completing the pending answer adds its one line of code. The later user message must not
      // recount any earlier answer, so the expected growth is 1.
      pending.stateFlow.value = CompletedState
      chat.addMessage(CompletableMessage(ChatMessageAuthor.User, "Thanks"))
    })
  }
}
