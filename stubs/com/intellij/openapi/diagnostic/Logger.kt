// Stand-in for the host IDE platform's Logger: it writes to standard error.
package com.intellij.openapi.diagnostic

class Logger(private val category: String) {
  fun error(t: Throwable) {
    System.err.print("ERROR [$category] ")
    t.printStackTrace()
  }

  companion object {
    @JvmStatic
    fun getInstance(category: Class<*>) = Logger(category.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
