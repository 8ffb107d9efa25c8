package com.intellij.ae.database.core.dbs

import org.sqlite.JDBC
import java.sql.Connection
import java.util.Properties

/**
 * The activity database: one SQLite file at the path that the system property ae.database.path names
 * (activity.db in the working directory by default), its tables made on first use.
 */
internal object ActivityDatabase {
  val connection: Connection by lazy {
    JDBC.createConnection("jdbc:sqlite:" + System.getProperty("ae.database.path", "activity.db"), Properties()).apply {
      createStatement().use {
        it.executeUpdate("create table if not exists counter (activity text not null, diff integer not null, time text not null)")
        it.executeUpdate("create table if not exists timespan (activity text not null, span_id text not null, started text not null, ended text, extra text not null)")
      }
    }
  }

  /**
   * One statement at a time, so that writes from concurrent coroutines lose nothing.
   */
  fun execute(sql: String, vararg args: Any?): Int = synchronized(this) {
    connection.prepareStatement(sql).use { statement ->
      args.forEachIndexed { i, arg -> statement.setObject(i + 1, arg) }
      statement.executeUpdate()
    }
  }
}
