// Stand-in for the host IDE platform's application: it reads the plug-in's descriptor and makes what it names.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.backgroundExecutor
import org.w3c.dom.Element
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

class Application internal constructor() : ComponentManager(null) {
  var isUnitTestMode = false

  private val descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(javaClass.getResourceAsStream("/META-INF/plugin.xml")).documentElement
  private val extensions = ConcurrentHashMap<String, List<Any>>()

  override fun listenerClasses(topic: String) = listenerClasses("applicationListeners", topic)

  internal fun listenerClasses(section: String, topic: String) = descriptor.elements(section).flatMap { it.elements("listener") }
    .filter { it.getAttribute("topic") == topic }.map { it.getAttribute("class") }

  /**
   * The extensions of an extension point, each made once: `<name implementation=…/>` under `<extensions defaultExtensionNs=…>`.
   */
  fun getExtensions(extensionPoint: String): List<Any> = extensions.computeIfAbsent(extensionPoint) {
    descriptor.elements("extensions").flatMap { section ->
      section.elements("*").filter { "${section.getAttribute("defaultExtensionNs")}.${it.tagName}" == extensionPoint }
    }.map { instantiate(Class.forName(it.getAttribute("implementation"))) }
  }

  /**
   * Returns once the background thread has nothing left to run.
   */
  fun waitForIdle() {
    while (!backgroundExecutor.submit<Boolean> { backgroundExecutor.queue.isEmpty() }.get()) continue
  }
}

private fun Element.elements(tag: String) = getElementsByTagName(tag).let { nodes -> List(nodes.length) { nodes.item(it) as Element } }

object ApplicationManager {
  private val instance by lazy { Application() }

  @JvmStatic
  fun getApplication(): Application = instance
}
