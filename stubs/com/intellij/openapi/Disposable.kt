// Stand-in for the host IDE platform's Disposable.
package com.intellij.openapi

interface Disposable {
  fun dispose()
}
