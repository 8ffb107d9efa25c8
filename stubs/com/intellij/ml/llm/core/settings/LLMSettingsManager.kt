// Stand-in for the IDE AI plugin's settings.
package com.intellij.ml.llm.core.settings

import com.intellij.openapi.components.Service

@Service(Service.Level.APP)
class LLMSettingsManager {
  var isNameSuggestionsEnabled = true
}
