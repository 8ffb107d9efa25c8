// Stand-in for the IDE database plugin's data source.
package com.intellij.database.dataSource

import com.intellij.database.Dbms

class LocalDataSource(val dbms: Dbms)
