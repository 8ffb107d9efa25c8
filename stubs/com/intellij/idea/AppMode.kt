// Stand-in for the host IDE platform's AppMode: this host is never a remote development host.
package com.intellij.idea

object AppMode {
  @JvmStatic
  fun isRemoteDevHost() = false
}
