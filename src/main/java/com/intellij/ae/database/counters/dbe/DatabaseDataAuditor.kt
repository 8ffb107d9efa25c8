/*
 * Records database query executions as time spans. When a data request starts or finishes, the
 * auditor takes the DBMS name and query text from the request, stamps the current instant, and
 * launches a write on the application-level counters scope. The query string is the span id, so a
 * finish pairs with the start that carried the same text.
 */
package com.intellij.ae.database.counters.dbe

import com.intellij.ae.database.core.AEEventUtils
import com.intellij.ae.database.core.utils.InstantUtils
import com.intellij.database.console.client.VisibleDatabaseSessionClient
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.datagrid.DataAuditor
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.run.ConsoleDataRequest
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.text.nullize
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class DatabaseDataAuditor : DataAuditor {
  override fun requestStarted(context: DataRequest.Context) {
    val dbms = getDatabaseDbms(context) ?: return
    val query = getQuery(context) ?: return
    // The instant is taken before launching, so the recorded time marks the callback rather than
    // when the coroutine gets to run.
    val time = InstantUtils.now
    // Nothing is recorded in unit test mode or on a remote development host.
    if (!ApplicationManager.getApplication().isUnitTestMode && !AppMode.isRemoteDevHost()) {
      FeatureUsageDatabaseCountersScopeProvider.scope.launch {
        try {
          DatabaseQueryExecutionTimeSpanUserActivity.writeStart(query, dbms, query.length, time)
        }
        catch (e: CancellationException) {
          // Cancellation is rethrown so a cancelled scope stops the coroutine instead of being
          // logged as an error.
          throw e
        }
        catch (t: Throwable) {
          // failures to record the event are logged, not propagated
          Logger.getInstance(AEEventUtils::class.java).error(t)
        }
      }
    }
  }

  override fun requestFinished(context: DataRequest.Context) {
    val dbms = getDatabaseDbms(context) ?: return
    val query = getQuery(context) ?: return
    val time = InstantUtils.now
    if (!ApplicationManager.getApplication().isUnitTestMode && !AppMode.isRemoteDevHost()) {
      FeatureUsageDatabaseCountersScopeProvider.scope.launch {
        try {
          DatabaseQueryExecutionTimeSpanUserActivity.writeEnd(query, dbms, query.length, time)
        }
        catch (e: CancellationException) {
          throw e
        }
        catch (t: Throwable) {
          // failures to record the event are logged, not propagated
          Logger.getInstance(AEEventUtils::class.java).error(t)
        }
      }
    }
  }

  private fun getDatabaseDbms(context: DataRequest.Context): String? {
    val owner = context.request.owner
    if (owner is VisibleDatabaseSessionClient) {
      // Only console requests or requests from a run-configuration runner count. Any other owner
      // yields null, which makes both callbacks return without recording.
      val eligible = context.request is ConsoleDataRequest || owner.department is DGDepartment.RunConfigurationRunner
      if (eligible) {
        return (owner.session as DatabaseSession).connectionPoint.dbms.name
      }
    }
    return null
  }

  private fun getQuery(context: DataRequest.Context): String? {
    val owner = context.request.owner
    if (owner is VisibleDatabaseSessionClient) {
      if (owner.department !is DGDepartment.RunConfigurationRunner) {
        // nullize turns an empty query into null, so an empty text records nothing.
        return context.query.nullize()
      }
      // Run-configuration requests take their text from the statements of a CallRequest, joined by
      // semicolons: "select 1" and "select 2" give "select 1;select 2". Any other request type
      // yields null.
      val queries = (context.request as? DataRequest.CallRequest)?.queries
      return queries?.joinToString(";") { it.statement }
    }
    return null
  }
}
