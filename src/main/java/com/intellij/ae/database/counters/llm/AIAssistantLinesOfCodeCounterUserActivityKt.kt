@file:JvmName("AIAssistantLinesOfCodeCounterUserActivityKt")

package com.intellij.ae.database.counters.llm

import com.intellij.openapi.diagnostic.logger

/**
 * Logger named after the lines-of-code activity class, private to this file.
 */
private val logger = logger<AIAssistantLinesOfCodeCounterUserActivity>()
