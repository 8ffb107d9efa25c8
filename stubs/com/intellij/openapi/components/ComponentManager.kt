// Stand-in for the host IDE platform's components: light services and listeners, made on first use.
package com.intellij.openapi.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

annotation class Service(vararg val value: Level = [Level.APP]) {
  enum class Level { APP, PROJECT }
}

/**
 * The one thread that runs every coroutine of the host's scopes.
 */
internal val backgroundExecutor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) { Thread(it, "background").apply { isDaemon = true } }
private val backgroundDispatcher = backgroundExecutor.asCoroutineDispatcher()

abstract class ComponentManager(parent: Job?) {
  internal val job = SupervisorJob(parent)
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val listeners = ConcurrentHashMap<String, List<Any>>()

  protected abstract fun listenerClasses(topic: String): List<String>

  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.computeIfAbsent(serviceClass, ::instantiate))

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getListeners(topic: Class<T>): List<T> =
    listeners.computeIfAbsent(topic.name) { listenerClasses(it).map { name -> instantiate(Class.forName(name)) } } as List<T>

  /**
   * Calls the class's constructor with this component for a Project parameter and a scope of its own for a CoroutineScope one.
   */
  internal fun instantiate(implementation: Class<*>): Any {
    val constructor = implementation.declaredConstructors.single().apply { isAccessible = true }
    return constructor.newInstance(*constructor.parameterTypes.map {
      if (it == CoroutineScope::class.java) CoroutineScope(SupervisorJob(job) + backgroundDispatcher) else this
    }.toTypedArray())
  }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = getService(T::class.java)
