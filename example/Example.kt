// Plays the host IDE: starts the stand-in host with the plug-in, opens a project and triggers each job.
import com.intellij.codeInsight.inline.completion.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType
import com.intellij.codeInsight.inline.completion.InlineCompletionSession
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.impl.LookupImpl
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
import com.intellij.internal.statistic.eventLog.FeatureUsageLogger
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.CompletedState
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.refactorings.LlmLookupManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import java.io.IOException

fun main() {
  val project = ProjectManager.openProject("example")
  val postgres = LocalDataSource(Dbms("POSTGRES"))

  // a console query, and a run configuration that runs two statements
  ConsoleDataRequest(VisibleDatabaseSessionClient(DatabaseSession(postgres), DGDepartment.Console)).run("select 1")
  val runner = VisibleDatabaseSessionClient(DatabaseSession(postgres), DGDepartment.RunConfigurationRunner)
  DataRequest.CallRequest(runner, listOf(DataRequest.Query("a"), DataRequest.Query("b"))).run("a;\nb")

  // a CSV file and a table imported, and an import that fails
  ImportHead.import(project, ImportInfo(ImportInfo.Context(postgres)), CsvSource(120)) {}
  ImportHead.import(project, ImportInfo(ImportInfo.Context(null)), DatabaseTableSource(LocalDataSource(Dbms("MYSQL")))) {}
  ImportHead.import(project, ImportInfo(ImportInfo.Context(postgres)), CsvSource(64)) { throw IOException("the file is gone") }

  // the AI plugin logs a generated commit message and a generated test
  FeatureUsageLogger.log("llm.action.events", "commit.generation.finished", mapOf("state" to "SUCCEED"))
  FeatureUsageLogger.log("llm.action.events", "test.generation.finished", mapOf("succeed" to true))

  // two AI name suggestions and an ordinary item picked in a completion lookup
  val lookup = LookupImpl(project).apply { show() }
  repeat(2) { lookup.selectItem(LlmLookupManagerListener.LlmLookupElement()) }
  lookup.selectItem(LookupElement())

  // an inline completion of three lines inserted
  InlineCompletionSession.send(InlineCompletionEventType.Show(InlineCompletionElement("val a = 1\nval b = 2\nprintln(a + b)")))
  InlineCompletionSession.send(InlineCompletionEventType.Insert)

  // a chat: a question, then an answer with two lines of code that completes
  val chat = ChatSessionHost.getInstance(project).createChat()
  chat.addMessage(CompletableMessage(ChatMessageAuthor.User, "Two values, please"))
  val answer = CompletableMessage(ChatMessageAuthor.Assistant, "Here:\n```kotlin\nfun a() = 1\nval b = 2\n```\ndone")
  chat.addMessage(answer)
  answer.stateFlow.value = CompletedState

  ApplicationManager.getApplication().waitForIdle()
  println("Recorded in " + System.getProperty("ae.database.path", "activity.db"))
}
