// Stand-in for the IDE database plugin's DatabaseSession.
package com.intellij.database.console.session

import com.intellij.database.dataSource.LocalDataSource

class DatabaseSession(val connectionPoint: LocalDataSource)
