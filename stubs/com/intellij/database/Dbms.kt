// Stand-in for the IDE database plugin's Dbms.
package com.intellij.database

class Dbms(val name: String) {
  companion object {
    val UNKNOWN = Dbms("UNKNOWN")
  }
}
