// Stand-in for the IDE database plugin's DGDepartment: who a session works for.
package com.intellij.database.dataSource.connection

sealed class DGDepartment {
  object Console : DGDepartment()
  object RunConfigurationRunner : DGDepartment()
}
