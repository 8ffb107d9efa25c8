// Stand-in for the host IDE platform's usage-statistics log.
package com.intellij.internal.statistic.eventLog

import com.intellij.openapi.application.ApplicationManager

interface StatisticsEventLogListener {
  fun logged(groupId: String, eventId: String, data: Map<String, Any>)
}

object FeatureUsageLogger {
  /**
   * This only notifies listeners, whereas the platform also writes the event to its usage log.
   */
  fun log(groupId: String, eventId: String, data: Map<String, Any>) =
    ApplicationManager.getApplication().getListeners(StatisticsEventLogListener::class.java).forEach { it.logged(groupId, eventId, data) }
}
