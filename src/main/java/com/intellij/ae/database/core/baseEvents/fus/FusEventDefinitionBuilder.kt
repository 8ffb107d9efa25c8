package com.intellij.ae.database.core.baseEvents.fus

class FusEventDefinitionBuilder(val id: String) {
  private val events = mutableListOf<Event>()

  fun event(group: String, eventId: String, block: Event.() -> Unit) {
    events += Event(group, eventId).apply(block)
  }

  internal fun matches(group: String, eventId: String, data: Map<String, Any?>) = events.any { it.matches(group, eventId, data) }

  /**
   * An event matches when its group, its id and every defined field match; an absent field is null.
   */
  class Event(private val group: String, private val eventId: String) {
    val fields = mutableMapOf<String, FusEventDefinitionField<*>>()

    fun field(name: String, value: Any) {
      fields[name] = FusEventDefinitionField(value.javaClass) { it == value }
    }

    internal fun matches(group: String, eventId: String, data: Map<String, Any?>) =
      group == this.group && eventId == this.eventId && fields.all { (name, field) -> field.matches(data[name]) }
  }
}

/**
 * Matches a value of its type, or null, that passes its predicate.
 */
class FusEventDefinitionField<T : Any>(private val type: Class<T>, private val predicate: (T?) -> Boolean) {
  internal fun matches(value: Any?) = (value == null || type.isInstance(value)) && predicate(type.cast(value))
}
