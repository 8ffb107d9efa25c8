package com.intellij.ae.database.counters.dbe

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/**
 * Project-level service; the injected scope is tied to the service, so its coroutines end with the
 * project.
 */
@Service(Service.Level.PROJECT)
private class FeatureUsageDatabaseCountersProjectScopeProvider(val cs: CoroutineScope) : Disposable {
  override fun dispose() {}
}
