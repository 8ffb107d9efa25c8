/*
 * Routes usage-statistics events to catchers. For each logged event, the host calls
 * FusEventCatcherLogListener.logged. That method takes every factory registered under the
 * fusEventCatcher extension point and launches one coroutine per factory in the scope of an
 * application service, where the factory's catcher receives the event. The launches are not
 * awaited, so logged returns before the catchers have run.
 */
package com.intellij.ae.database.core.baseEvents.fus

import com.intellij.internal.statistic.eventLog.StatisticsEventLogListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

interface FusEventCatcher {
  suspend fun onEvent(groupId: String, eventId: String, data: Map<String, Any?>)

  interface Factory {
    // This is called once per event, so a factory may return the same catcher each time or a new
    // one.
    fun getInstance(): FusEventCatcher
  }
}

private val EP_NAME = ExtensionPointName<FusEventCatcher.Factory>("com.intellij.ae.database.fusEventCatcher")

/**
 * The platform injects this application service's coroutine scope, and the catchers' coroutines
 * run in it.
 */
@Service(Service.Level.APP)
private class FusEventCatcherScopeProvider(val cs: CoroutineScope)

/**
 * Hands each event that the host logs to the catcher of every registered factory.
 */
internal class FusEventCatcherLogListener : StatisticsEventLogListener {
  override fun logged(groupId: String, eventId: String, data: Map<String, Any>) {
    val scope = ApplicationManager.getApplication().service<FusEventCatcherScopeProvider>().cs
    for (factory in EP_NAME.extensionList) {
      scope.launch { factory.getInstance().onEvent(groupId, eventId, data) }
    }
  }
}
