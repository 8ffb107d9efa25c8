/*
 * At project startup, attaches a new listener to the project's chat host, so finished assistant
 * messages in its chats get submitted for counting.
 */
package com.intellij.ae.database.counters.llm

import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class AIAssistantMessagesSentUserActivityListenerAttach: ProjectActivity {
  override suspend fun execute(project: Project) {
    ChatSessionHost.getInstance(project).addListener(AIAssistantMessagesSentUserActivityChatSessionHostListener())
  }
}
