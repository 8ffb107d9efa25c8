/*
 * Records database import activity for usage statistics. When an import starts, a coroutine gets
 * an id for its ImportInfo from the project's ImportIds service and writes a start event with the
 * target and source details. When it finishes or fails, the id is removed and the span is ended or
 * cancelled, so start and end are matched through the same ImportInfo. All three callbacks do
 * nothing in unit-test mode or on a remote dev host.
 */
package com.intellij.ae.database.counters.dbe

import com.intellij.ae.database.core.AEEventUtils
import com.intellij.database.Dbms
import com.intellij.database.dbimport.DatabaseTableSource
import com.intellij.database.dbimport.ImportHead
import com.intellij.database.dbimport.ImportIndicatorUpdater
import com.intellij.database.dbimport.ImportInfo
import com.intellij.database.dbimport.ReaderTask
import com.intellij.database.dbimport.csv.CsvSource
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class ImportListener : ImportHead.Listener {

  override fun started(project: Project, info: ImportInfo, source: ReaderTask.Source) {
    val targetSource = info.context.dataSource
    val sourceType = source::class.java.simpleName
    val csvSource = source as? CsvSource
    // Null unless the source is a database table; likewise csvSource, and so the size, is null
    // unless the source is CSV.
    val dbSourceDbms = (source as? DatabaseTableSource)?.dataSource?.dbms?.name
    // Falls back to Dbms.UNKNOWN when the import has no target data source, so targetDbms is never
    // null.
    val targetDbms = (targetSource?.dbms ?: Dbms.UNKNOWN).name
    val scope = FeatureUsageDatabaseCountersScopeProvider.getScope(project)
    // Events are not recorded in tests or on a remote dev host
    if (!ApplicationManager.getApplication().isUnitTestMode && !AppMode.isRemoteDevHost()) {
      scope.launch {
        try {
          val id = ImportIds.getInstanceAsync(project).getOrAddId(info)
          DatabaseImportTimeSpanUserActivity.writeStart(id, targetDbms, sourceType, csvSource?.sizeInBytes, dbSourceDbms)
        }
        catch (t: CancellationException) {
          // Rethrown so that coroutine cancellation propagates instead of being logged as an
          // error.
          throw t
        }
        catch (t: Throwable) {
          Logger.getInstance(AEEventUtils::class.java).error(t)
        }
      }
    }
  }

  override fun finished(project: Project, info: ImportInfo, source: ReaderTask.Source, updater: ImportIndicatorUpdater) {
    val scope = FeatureUsageDatabaseCountersScopeProvider.getScope(project)
    if (!ApplicationManager.getApplication().isUnitTestMode && !AppMode.isRemoteDevHost()) {
      scope.launch {
        try {
          // No stored id means no start event was recorded for this import, so no end is written.
          val id = ImportIds.getInstanceAsync(project).getAndDestroyId(info) ?: return@launch
          DatabaseImportTimeSpanUserActivity.writeEnd(id)
        }
        catch (t: CancellationException) {
          throw t
        }
        catch (t: Throwable) {
          Logger.getInstance(AEEventUtils::class.java).error(t)
        }
      }
    }
  }

  override fun failed(project: Project, info: ImportInfo, source: ReaderTask.Source, updater: ImportIndicatorUpdater, th: Throwable) {
    val scope = FeatureUsageDatabaseCountersScopeProvider.getScope(project)
    if (!ApplicationManager.getApplication().isUnitTestMode && !AppMode.isRemoteDevHost()) {
      scope.launch {
        try {
          val id = ImportIds.getInstanceAsync(project).getAndDestroyId(info) ?: return@launch
          // A failure cancels the span instead of ending it, and the id is removed here just as in
          // finished.
          DatabaseImportTimeSpanUserActivity.cancel(id)
        }
        catch (t: CancellationException) {
          throw t
        }
        catch (t: Throwable) {
          Logger.getInstance(AEEventUtils::class.java).error(t)
        }
      }
    }
  }
}
