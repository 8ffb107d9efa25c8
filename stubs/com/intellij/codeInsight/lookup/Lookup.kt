// Stand-in for the host IDE platform's completion lookup types.
package com.intellij.codeInsight.lookup

interface Lookup

open class LookupElement

class LookupEvent(val item: LookupElement?)

interface LookupListener {
  fun itemSelected(event: LookupEvent)
}

interface LookupManagerListener {
  fun activeLookupChanged(oldLookup: Lookup?, newLookup: Lookup?)
}
