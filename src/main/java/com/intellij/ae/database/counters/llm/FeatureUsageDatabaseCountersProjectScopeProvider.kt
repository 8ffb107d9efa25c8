package com.intellij.ae.database.counters.llm

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope

/**
 * The class provides the service that defines the coroutine scope used by our AE database project counters.
 *
 * This service maintains the coroutine scope that is managed by IntelliJ lifecycles
 */
@Service(Service.Level.PROJECT)
private class FeatureUsageDatabaseCountersProjectScopeProvider(val cs: CoroutineScope): Disposable {
  /**
   * Nothing to release here; the injected cs is cancelled by the platform when the service is
   * disposed.
   */
  override fun dispose() {}
}

/**
 * Application-level service whose scope runs the counters' writes.
 */
@Service(Service.Level.APP)
internal class FeatureUsageDatabaseCountersScopeProvider(val cs: CoroutineScope) {
  companion object {
    val scope: CoroutineScope
      get() = ApplicationManager.getApplication().service<FeatureUsageDatabaseCountersScopeProvider>().cs
  }
}
