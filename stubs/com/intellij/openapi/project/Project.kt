// Stand-in for the host IDE platform's project: opening one runs the post-startup activities.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.runBlocking

class Project internal constructor(val name: String) : ComponentManager(ApplicationManager.getApplication().job) {
  override fun listenerClasses(topic: String) = ApplicationManager.getApplication().listenerClasses("projectListeners", topic)
}

object ProjectManager {
  /**
   * Blocks until all post-startup activities finish; the IDE runs them in the background.
   */
  fun openProject(name: String): Project = Project(name).also { project ->
    runBlocking { ExtensionPointName<ProjectActivity>("com.intellij.postStartupActivity").extensionList.forEach { it.execute(project) } }
  }
}
