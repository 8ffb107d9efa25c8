package com.intellij.ae.database.counters.dbe

import com.intellij.database.dbimport.ImportInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

// Keeps a generated id for each running import so that its start and end events can be matched
@Service(Service.Level.PROJECT)
internal class ImportIds {
  /**
   * Entries are matched by ImportInfo equality, so an import must pass the same info to start and
   * to finish or fail.
   */
  private val map = ConcurrentHashMap<ImportInfo, String>()

  /**
   * Repeated calls for one import return the id already stored.
   */
  fun getOrAddId(info: ImportInfo): String = map.getOrPut(info) { UUID.randomUUID().toString() }

  /**
   * Removes the id, so only the first finish or fail for an import gets it.
   */
  fun getAndDestroyId(info: ImportInfo): String? = map.remove(info)

  companion object {
    suspend fun getInstanceAsync(project: Project) = project.serviceAsync<ImportIds>()
  }
}
