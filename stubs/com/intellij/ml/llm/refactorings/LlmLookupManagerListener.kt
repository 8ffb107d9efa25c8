// Stand-in for the IDE AI plugin's name suggestions in completion.
package com.intellij.ml.llm.refactorings

import com.intellij.codeInsight.lookup.LookupElement

class LlmLookupManagerListener {
  class LlmLookupElement : LookupElement()
}
