// Stand-in for the IDE database plugin's data import.
package com.intellij.database.dbimport

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class ImportInfo(val context: Context) {
  class Context(val dataSource: LocalDataSource?)
}

class ImportIndicatorUpdater

interface ReaderTask {
  interface Source
}

class DatabaseTableSource(val dataSource: LocalDataSource?) : ReaderTask.Source

object ImportHead {
  interface Listener {
    fun started(project: Project, info: ImportInfo, source: ReaderTask.Source)
    fun finished(project: Project, info: ImportInfo, source: ReaderTask.Source, updater: ImportIndicatorUpdater)
    fun failed(project: Project, info: ImportInfo, source: ReaderTask.Source, updater: ImportIndicatorUpdater, th: Throwable)
  }

  /**
   * Imports the source into the info's target with `write`; the listeners hear that it started, then that it finished or failed.
   */
  fun import(project: Project, info: ImportInfo, source: ReaderTask.Source, write: () -> Unit) {
    val listeners = ApplicationManager.getApplication().getListeners(Listener::class.java)
    val updater = ImportIndicatorUpdater()
    listeners.forEach { it.started(project, info, source) }
    try {
      write()
    }
    catch (t: Throwable) {
      listeners.forEach { it.failed(project, info, source, updater, t) }
      return
    }
    listeners.forEach { it.finished(project, info, source, updater) }
  }
}
