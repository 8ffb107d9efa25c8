/*
 * Runs database requests and imports through the stubs and checks the spans that the plug-in
 * leaves behind, read with Recorded.spansOf as activity, span id, started, ended and extra. Some
 * tests switch the application's unit-test mode on, where nothing is expected to be recorded, and
 * switch it off again so that later tests run with it off.
 */
package com.intellij.ae.database.counters

import com.intellij.database.Dbms
import com.intellij.database.console.client.VisibleDatabaseSessionClient
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.dbimport.DatabaseTableSource
import com.intellij.database.dbimport.ImportHead
import com.intellij.database.dbimport.ImportInfo
import com.intellij.database.dbimport.csv.CsvSource
import com.intellij.database.run.ConsoleDataRequest
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test
import java.io.IOException
import java.util.UUID

class DatabaseCountersTest {
  private val application = ApplicationManager.getApplication()
  private val project = ProjectManager.openProject("database")
  private val postgres = LocalDataSource(Dbms("POSTGRES"))

  /**
   * Every client shares the postgres data source, which is why the extras below carry the dbms
   * POSTGRES.
   */
  private fun client(department: DGDepartment) = VisibleDatabaseSessionClient(DatabaseSession(postgres), department)

  @Test
  fun `a console query is recorded as a span`() {
    // single() also fails the test if the run left zero spans or more than one.
    val span = Recorded.spansOf { ConsoleDataRequest(client(DGDepartment.Console)).run("select 1") }.single()
    assertEquals(listOf("db.query.executed", "select 1"), span.take(2))
    assertNotNull(span[3])
    // querySize is the length of the query text: "select 1" has 8 characters, and the value is
    // stored as a string in the JSON.
    assertEquals("""{"dbms":"POSTGRES","querySize":"8"}""", span[4])
  }

  @Test
  fun `a run configuration's statements are recorded as one span`() {
    val queries = listOf(DataRequest.Query("a"), DataRequest.Query("b"))
    val span = Recorded.spansOf { DataRequest.CallRequest(client(DGDepartment.RunConfigurationRunner), queries).run("a;\nb") }.single()
    // The span id is "a;b", three characters long, which matches querySize 3 rather than the four
    // characters of the run text "a;\nb".
    assertEquals(listOf("a;b", """{"dbms":"POSTGRES","querySize":"3"}"""), listOf(span[1], span[4]))
  }

  @Test
  fun `empty queries, other requests and unit-test mode record nothing`() {
    assertEquals(emptyList<Any>(), Recorded.spansOf {
      ConsoleDataRequest(client(DGDepartment.Console)).run("")
      // An empty query text, and a CallRequest made by a console client instead of a run
      // configuration, are both expected to add no span.
      DataRequest.CallRequest(client(DGDepartment.Console), listOf(DataRequest.Query("c"))).run("c")
      application.isUnitTestMode = true
      try {
        ConsoleDataRequest(client(DGDepartment.Console)).run("select 3")
      }
      finally {
        // Reset in finally so the mode is off for later tests even if the run throws.
        application.isUnitTestMode = false
      }
    })
  }

  @Test
  fun `an imported CSV file is recorded as a span`() {
    val span = Recorded.spansOf { ImportHead.import(project, ImportInfo(ImportInfo.Context(postgres)), CsvSource(120)) {} }.single()
    assertEquals("db.import", span[0])
    // fromString throws, failing the test, unless the import's span id parses as a UUID.
    UUID.fromString(span[1])
    assertNotNull(span[3])
    // dataSize 120 is the CsvSource's size in bytes, stored as a string.
    assertEquals("""{"dbms":"POSTGRES","sourceName":"CsvSource","dataSize":"120"}""", span[4])
  }

  @Test
  fun `an imported table keeps its source's dbms`() {
    val source = DatabaseTableSource(LocalDataSource(Dbms("MYSQL")))
    val span = Recorded.spansOf { ImportHead.import(project, ImportInfo(ImportInfo.Context(null)), source) {} }.single()
    // The context has no data source, so dbms is UNKNOWN, while sourceDbms comes from the table
    // source's own MYSQL data source.
    assertEquals("""{"dbms":"UNKNOWN","sourceName":"DatabaseTableSource","sourceDbms":"MYSQL"}""", span[4])
  }

  @Test
  fun `a failed import, or a finish with no recorded start, records nothing`() {
    assertEquals(emptyList<Any>(), Recorded.spansOf {
      // The write throws, so the listeners hear failed instead of finished, and the test expects
      // no row to remain.
      ImportHead.import(project, ImportInfo(ImportInfo.Context(postgres)), CsvSource(64)) { throw IOException("the file is gone") }
      // started in unit-test mode, so its start is not recorded; finished out of it
      application.isUnitTestMode = true
      // Turning the mode off inside write makes the finish arrive outside unit-test mode, and it
      // also restores the flag for later tests.
      ImportHead.import(project, ImportInfo(ImportInfo.Context(postgres)), CsvSource(32)) { application.isUnitTestMode = false }
    })
  }
}
