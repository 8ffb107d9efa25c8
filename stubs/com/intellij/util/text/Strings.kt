// Stand-in for the host IDE platform's string helpers.
package com.intellij.util.text

fun String?.nullize(): String? = if (isNullOrEmpty()) null else this
