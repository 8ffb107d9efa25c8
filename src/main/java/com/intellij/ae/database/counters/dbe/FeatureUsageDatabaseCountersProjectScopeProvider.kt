/*
 * Supplies coroutine scopes for the counters' writes. A project-level service and an
 * application-level service each receive a CoroutineScope through their constructor, and the
 * companion hands these scopes out, looking the service up again on every access.
 */
package com.intellij.ae.database.counters.dbe

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
private class FeatureUsageDatabaseCountersProjectScopeProvider(val cs: CoroutineScope) : Disposable {
  /**
   * Disposal releases nothing itself.
   */
  override fun dispose() {}
}

/**
 * Application-level service whose scope runs the counters' writes; getScope hands a project's scope.
 */
@Service(Service.Level.APP)
internal class FeatureUsageDatabaseCountersScopeProvider(val cs: CoroutineScope) {
  companion object {
    val scope: CoroutineScope
      get() = ApplicationManager.getApplication().service<FeatureUsageDatabaseCountersScopeProvider>().cs

    /**
     * Work launched on this scope is tied to the project's service rather than to the application.
     */
    fun getScope(project: Project): CoroutineScope = project.service<FeatureUsageDatabaseCountersProjectScopeProvider>().cs
  }
}
