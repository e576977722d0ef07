/*
 * A colour mapping can be iterated over the elements it maps, and it notifies its registered
 * listeners of changes. colorMappingChanged carries no arguments, so a listener learns only that
 * something changed and must read the mapping again.
 */
package org.jallarex.colormapping

/**
 * Maps elements of type E to colours of type C, and tells its listeners when the mapping changes.
 */
interface ColorMapping<E, C> : MutableIterable<E> {
    fun addColormappingListener(listener: ColorMappingListener<E, C>)

    /**
     * Registers the listener without keeping it alive.
     */
    fun addWeakColormappingListener(listener: ColorMappingListener<E, C>)

    fun removeColormappingListener(listener: ColorMappingListener<E, C>)

    fun removeColormappingListeners()
}

interface ColorMappingListener<E, C> {
    fun colorMappingChanged()
}
