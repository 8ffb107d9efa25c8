// Stand-in for the host IDE platform's inline completion events.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.application.ApplicationManager

class InlineCompletionElement(val text: String)

sealed class InlineCompletionEventType {
  class Show(val element: InlineCompletionElement) : InlineCompletionEventType()
  class Change(val overtypedLength: Int) : InlineCompletionEventType()
  object Insert : InlineCompletionEventType()
  object Hide : InlineCompletionEventType()
  object Empty : InlineCompletionEventType()
}

interface InlineCompletionEventAdapter {
  fun onShow(event: InlineCompletionEventType.Show) {}
  fun onChange(event: InlineCompletionEventType.Change) {}
  fun onInsert(event: InlineCompletionEventType.Insert) {}
  fun onHide(event: InlineCompletionEventType.Hide) {}
  fun onEmpty(event: InlineCompletionEventType.Empty) {}
}

/**
 * A completion session in the editor: each event goes to the registered listeners.
 */
object InlineCompletionSession {
  /**
   * Events go to every listener registered for the whole application, whereas the platform's
   * sessions belong to one editor, whose completion handler tells its own listeners.
   */
  fun send(event: InlineCompletionEventType) = ApplicationManager.getApplication().getListeners(InlineCompletionEventAdapter::class.java).forEach {
    when (event) {
      is InlineCompletionEventType.Show -> it.onShow(event)
      is InlineCompletionEventType.Change -> it.onChange(event)
      is InlineCompletionEventType.Insert -> it.onInsert(event)
      is InlineCompletionEventType.Hide -> it.onHide(event)
      is InlineCompletionEventType.Empty -> it.onEmpty(event)
    }
  }
}
