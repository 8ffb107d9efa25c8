// Stand-in for the IDE AI plugin's chat sessions.
package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

interface ChatSessionHostListener {
  fun chatCreated(session: ChatSession)
  fun chatRemoved(session: ChatSession)
}

class ChatSession {
  /**
   * The chat's whole message list, emitted again each time it changes.
   */
  val messagesFlow = MutableStateFlow(listOf<CompletableMessage>())

  fun addMessage(message: CompletableMessage) = messagesFlow.update { it + message }
}

@Service(Service.Level.PROJECT)
class ChatSessionHost {
  private val listeners = CopyOnWriteArrayList<ChatSessionHostListener>()

  fun addListener(listener: ChatSessionHostListener) {
    listeners += listener
  }

  fun createChat() = ChatSession().also { session -> listeners.forEach { it.chatCreated(session) } }

  companion object {
    fun getInstance(project: Project): ChatSessionHost = project.service()
  }
}
