/*
 * Counts lines of accepted inline completions. onShow keeps the latest non-empty suggestion text,
 * and onChange adds up how many characters the user typed over. onInsert copies both values under
 * the lock, then launches a coroutine on the application-level counters scope that submits a line
 * count. onHide and onEmpty clear the state for the next suggestion. The ReentrantLock guards text
 * and overtype across all these callbacks.
 */
package com.intellij.ae.database.counters.llm

import com.intellij.ae.database.core.AEEventUtils
import com.intellij.codeInsight.inline.completion.InlineCompletionEventAdapter
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.launch

class Listener : InlineCompletionEventAdapter {
  private val lock = ReentrantLock()
  private var text: String? = null
  private var overtype: Int = 0

  override fun onShow(event: InlineCompletionEventType.Show) = lock.withLock {
    val txt = event.element.text
    // An empty element keeps any text stored earlier instead of replacing it.
    if (txt.isNotEmpty()) {
      text = txt
    }
  }

  override fun onChange(event: InlineCompletionEventType.Change) = lock.withLock {
    // This sum grows across Change events until clean resets it.
    overtype += event.overtypedLength
  }

  override fun onInsert(event: InlineCompletionEventType.Insert) {
    // Returning inside the inline withLock exits onInsert and releases the lock, so nothing is
    // counted when no non-blank text was shown.
    val (txt, myOvertype) = lock.withLock {
      val txttemp = text
      if (txttemp == null || txttemp.isBlank()) {
        return
      }

      txttemp to overtype
    }

    val scope = FeatureUsageDatabaseCountersScopeProvider.scope
    if (ApplicationManager.getApplication().isUnitTestMode || AppMode.isRemoteDevHost())
      return

    scope.launch {
      try {
        // Example: text "foo\nbar" with 3 overtyped characters splits into ["foo","bar"], and
        // "foo" has length 3, so 1 line is submitted; with any other overtype, 2 lines are
        // submitted.
        val lines = txt.split('\n')
        val firstLine = lines.firstOrNull() ?: return@launch
        // a first line that was fully typed over by the user is not counted
        val loc =  if (firstLine.length == myOvertype) lines.size - 1 else lines.size
        AIAssistantLinesOfCodeCounterUserActivity.submitLinesOfCode(loc)
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (t: Throwable) {
        Logger.getInstance(AEEventUtils::class.java).error(t)
      }
    }
  }

  override fun onHide(event: InlineCompletionEventType.Hide) {
    clean()
  }

  override fun onEmpty(event: InlineCompletionEventType.Empty) {
    clean()
  }

  private fun clean() = lock.withLock {
    text = null
    overtype = 0
  }
}
