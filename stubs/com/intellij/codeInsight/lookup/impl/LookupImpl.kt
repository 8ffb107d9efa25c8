// Stand-in for the host IDE platform's completion lookup.
package com.intellij.codeInsight.lookup.impl

import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.LookupManagerListener
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Unlike the platform's lookup, this one needs no editor, holds no items and inserts nothing.
 */
class LookupImpl(private val project: Project) : Lookup {
  private val listeners = CopyOnWriteArrayList<LookupListener>()

  fun addLookupListener(listener: LookupListener) {
    listeners += listener
  }

  /**
   * Makes this the project's active lookup.
   */
  fun show() = project.getListeners(LookupManagerListener::class.java).forEach { it.activeLookupChanged(null, this) }

  fun selectItem(item: LookupElement) = listeners.forEach { it.itemSelected(LookupEvent(item)) }
}
