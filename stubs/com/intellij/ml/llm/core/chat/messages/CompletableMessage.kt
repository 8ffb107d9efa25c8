// Stand-in for the IDE AI plugin's chat messages.
package com.intellij.ml.llm.core.chat.messages

import kotlinx.coroutines.flow.MutableStateFlow

enum class ChatMessageAuthor { User, Assistant }

object CompletedState

/**
 * A message that is complete once its stateFlow holds CompletedState.
 */
class CompletableMessage(val author: ChatMessageAuthor, val text: String) {
  val stateFlow = MutableStateFlow<Any?>(null)
}
