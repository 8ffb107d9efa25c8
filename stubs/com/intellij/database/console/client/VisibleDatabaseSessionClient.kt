// Stand-in for the IDE database plugin's session client.
package com.intellij.database.console.client

import com.intellij.database.dataSource.connection.DGDepartment

class VisibleDatabaseSessionClient(val session: Any, val department: DGDepartment)
