// Stand-in for the IDE database plugin's data requests and their auditors.
package com.intellij.database.datagrid

import com.intellij.openapi.extensions.ExtensionPointName

interface DataAuditor {
  fun requestStarted(context: DataRequest.Context)
  fun requestFinished(context: DataRequest.Context)
}

open class DataRequest(val owner: Any) {
  class Context(val request: DataRequest, val query: String)

  class Query(val statement: String)

  class CallRequest(owner: Any, val queries: List<Query>) : DataRequest(owner)

  /**
   * Runs the query text: every registered auditor hears that the request started, then that it finished.
   */
  fun run(query: String) {
    val context = Context(this, query)
    val auditors = ExtensionPointName<DataAuditor>("com.intellij.database.dataAuditor").extensionList
    auditors.forEach { it.requestStarted(context) }
    auditors.forEach { it.requestFinished(context) }
  }
}
