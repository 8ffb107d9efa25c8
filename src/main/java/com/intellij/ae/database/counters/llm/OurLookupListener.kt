/*
 * Counts selections of LLM-provided lookup items. Each time the active lookup changes and name
 * suggestions are enabled in settings, a LookupListener is attached to the new LookupImpl.
 * Selecting an LlmLookupElement launches a coroutine on the application-level counters scope that
 * writes one accepted count. Nothing is written in unit test mode or on a remote dev host. Inside
 * the coroutine, cancellation is rethrown and other failures are logged.
 */
package com.intellij.ae.database.counters.llm

import com.intellij.ae.database.core.AEEventUtils
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.LookupManagerListener
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.idea.AppMode
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.ml.llm.refactorings.LlmLookupManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

internal class OurLookupListener(project: Project) : LookupManagerListener {
  override fun activeLookupChanged(oldLookup: Lookup?, newLookup: Lookup?) {
    if (ApplicationManager.getApplication().service<LLMSettingsManager>().isNameSuggestionsEnabled.not()) return
    // A null lookup, or one that is not a LookupImpl, gets no listener.
    val lookupImpl = newLookup as? LookupImpl ?: return
    lookupImpl.addLookupListener(object : LookupListener {
      override fun itemSelected(event: LookupEvent) {
        val item = event.item
        // Ordinary completion items are ignored, so only LLM elements are counted.
        if (item !is LlmLookupManagerListener.LlmLookupElement)
          return

        val scope = FeatureUsageDatabaseCountersScopeProvider.scope
        if (ApplicationManager.getApplication().isUnitTestMode || AppMode.isRemoteDevHost())
          return

        scope.launch {
          try {
            AIAssistantVariableNameSuggestionAcceptedCounterUserActivity.writeVariableAccepted()
          }
          catch (e: CancellationException) {
            // Rethrown so scope cancellation is not logged as an error.
            throw e
          }
          catch (t: Throwable) {
            Logger.getInstance(AEEventUtils::class.java).error(t)
          }
        }
      }
    })
  }
}
