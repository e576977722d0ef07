// Stand-in for the outside com.macrofocus.common properties library, which can't be had here:
// only the members this project calls, written from its callers.
package com.macrofocus.common.properties

/** Notified when a property's value changes. */
interface PropertyListener<in T> {
    fun propertyChanged(event: PropertyEvent<T>)
}

/** Tells the listeners the value a property now holds. */
class PropertyEvent<out T>(val newValue: T)

/** A value that tells its listeners when it changes. */
interface Property<T> {
    val value: T

    fun addPropertyListener(listener: PropertyListener<T>)
}

interface MutableProperty<T> : Property<T> {
    override var value: T
}

/** Holds its value and tells its listeners when a new, different value is set. */
class SimpleProperty<T>(initialValue: T) : MutableProperty<T> {
    private val listeners = ArrayList<PropertyListener<T>>()

    override var value: T = initialValue
        set(value) {
            if (field != value) {
                field = value
                val event = PropertyEvent(value)
                for (listener in ArrayList(listeners)) listener.propertyChanged(event)
            }
        }

    override fun addPropertyListener(listener: PropertyListener<T>) {
        listeners.add(listener)
    }
}

/** A container of properties named by keys. */
interface Properties<K>

interface MutableProperties<K> : Properties<K> {
    fun <T> createProperty(key: K, initialValue: T): MutableProperty<T>
}

/** Creates simple properties; the key only names them. */
class SimpleProperties<K> : MutableProperties<K> {
    override fun <T> createProperty(key: K, initialValue: T): MutableProperty<T> = SimpleProperty(initialValue)
}
