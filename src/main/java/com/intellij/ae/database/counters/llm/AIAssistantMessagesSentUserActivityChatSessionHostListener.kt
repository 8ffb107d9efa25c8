package com.intellij.ae.database.counters.llm

import com.intellij.ae.database.core.AEEventUtils
import com.intellij.idea.AppMode
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.CompletedState
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.ChatSessionHostListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Counts assistant messages: once a message reaches CompletedState, its text goes to the
 * lines-of-code counter.
 */
class AIAssistantMessagesSentUserActivityChatSessionHostListener : ChatSessionHostListener {
  override fun chatCreated(session: ChatSession) {
    // Collection runs in the shared counters scope, so it does not block chat creation.
    FeatureUsageDatabaseCountersScopeProvider.scope.launch {
      // Each emission is a whole message list, and every assistant message in it gets its own
      // waiting coroutine the first time it is seen, so that a later emission does not count it again.
      val seen = HashSet<CompletableMessage>()
      session.messagesFlow.collect { chatMessages ->
        chatMessages.filterIsInstance<CompletableMessage>()
          .filter { it.author == ChatMessageAuthor.Assistant && seen.add(it) }
          .forEach { message ->
            launch {
              // wait until the assistant has finished the message
              message.stateFlow.firstOrNull { it is CompletedState }
              // updates are skipped in unit tests and on a remote dev host
              if (!ApplicationManager.getApplication().isUnitTestMode && !AppMode.isRemoteDevHost()) {
                // Submission runs as its own job in the shared scope, not as a child of the
                // waiting coroutine.
                FeatureUsageDatabaseCountersScopeProvider.scope.launch {
                  try {
                    AIAssistantLinesOfCodeCounterUserActivity.submitMarkdownMessage(message.text)
                  }
                  catch (t: CancellationException) {
                    // Cancellation is rethrown so it propagates instead of being logged as an
                    // error.
                    throw t
                  }
                  catch (t: Throwable) {
                    // Other failures are only logged, so one bad message does not stop later
                    // submissions.
                    Logger.getInstance(AEEventUtils::class.java).error(t)
                  }
                }
              }
            }
          }
      }
    }
  }

  override fun chatRemoved(session: ChatSession) {
  }
}
