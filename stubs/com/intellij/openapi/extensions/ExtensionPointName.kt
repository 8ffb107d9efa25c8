// Stand-in for the host IDE platform's ExtensionPointName.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.ApplicationManager

class ExtensionPointName<T : Any>(private val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = ApplicationManager.getApplication().getExtensions(name) as List<T>
}
