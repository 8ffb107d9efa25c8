// Stand-in for the IDE database plugin's console request.
package com.intellij.database.run

import com.intellij.database.datagrid.DataRequest

class ConsoleDataRequest(owner: Any) : DataRequest(owner)
