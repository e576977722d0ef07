/*
 * Keeps a color mapping's change listeners and calls each one from notifyColormappingChanged. A
 * listener is held either directly or inside a weak wrapper. The wrapper removes itself from the
 * list the first time it is notified after its target has been collected. Removal accepts either
 * the plain listener or the wrapper itself.
 */
package org.jallarex.colormapping

import com.macrofocus.common.collection.CollectionFactory
import com.macrofocus.common.collection.WeakReference

abstract class AbstractColorMapping<E, C>: ColorMapping<E, C> {
    /**
     * Copy-on-write, so a wrapper that removes itself during notification does not disturb the
     * loop in progress.
     */
    private val listeners = CollectionFactory.copyOnWriteArrayList<ColorMappingListener<E, C>>()

    override fun addColormappingListener(listener: ColorMappingListener<E, C>) {
        listeners.add(listener)
    }

    override fun addWeakColormappingListener(listener: ColorMappingListener<E, C>) {
        listeners.add(WeakColorMappingListener(listener))
    }

    override fun removeColormappingListener(listener: ColorMappingListener<E, C>) {
        if (listener is AbstractColorMapping<*, *>.WeakColorMappingListener) {
            listeners.remove(listener)
        } else {
            var toRemove: ColorMappingListener<E, C>? = null
            for (filterListener in listeners) {
                // Weak wrappers are compared by their target, so a listener that was added weakly
                // can be removed by passing the listener itself.
                val comparable = if (filterListener is AbstractColorMapping<*, *>.WeakColorMappingListener) filterListener.getReference() else filterListener
                // There is no break, so the last match wins and a listener added twice loses only
                // one entry per call.
                if (listener == comparable) toRemove = filterListener
            }

            if (toRemove != null) listeners.remove(toRemove)
        }
    }

    override fun removeColormappingListeners() {
        listeners.clear()
    }

    protected fun notifyColormappingChanged() {
        listeners.forEach { listener ->
            listener.colorMappingChanged()
        }
    }

    private inner class WeakColorMappingListener(listener: ColorMappingListener<E, C>) : ColorMappingListener<E, C> {
        private val l_ref: WeakReference<ColorMappingListener<E, C>> = WeakReference(listener)

        override fun colorMappingChanged() {
            val l = getReference()
            if (l != null) {
                l.colorMappingChanged()
            } else {
                removeColormappingListener(this)
            }
        }

        fun getReference(): ColorMappingListener<E, C>? {
            return l_ref.get()
        }
    }

    override fun iterator(): MutableIterator<E> {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
