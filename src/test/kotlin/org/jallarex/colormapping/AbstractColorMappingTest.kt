/*
 * Drives AbstractColorMapping through a subclass that exposes its protected notifier and counts
 * its listener list by reflection, with counting listeners registered strongly or weakly. The
 * first test follows add, remove and clear; the second lets the collector take a weak listener and
 * checks that its dead entry stays until the next notification prunes it.
 */
package org.jallarex.colormapping

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class AbstractColorMappingTest {
    class Mapping : AbstractColorMapping<String, Int>() {
        fun changed() = notifyColormappingChanged()

        val size: Int
            get() = AbstractColorMapping::class.java.getDeclaredField("listeners").let {
                it.isAccessible = true
                (it.get(this) as List<*>).size
            }
    }

    class Counter : ColorMappingListener<String, Int> {
        var count = 0

        override fun colorMappingChanged() {
            count++
        }
    }

    @Test
    fun notifiesAddsAndRemovesListeners() {
        val mapping = Mapping()
        val strong = Counter()
        val weak = Counter()
        mapping.addColormappingListener(strong)
        mapping.addWeakColormappingListener(weak)
        mapping.changed()
        assertEquals(1, strong.count)
        assertEquals(1, weak.count)

        // A listener added through the weak method is still removed by the plain remove method.
        mapping.removeColormappingListener(weak)
        mapping.changed()
        assertEquals(2, strong.count)
        assertEquals(1, weak.count)

        mapping.removeColormappingListeners()
        mapping.changed()
        assertEquals(2, strong.count)
        // The mapping offers no iteration, so iterator() must throw.
        assertThrows(UnsupportedOperationException::class.java) { mapping.iterator() }
    }

    @Test
    fun collectedWeakListenerDropsOutAtNextNotify() {
        val mapping = Mapping()
        var listener: Counter? = Counter()
        val reference = java.lang.ref.WeakReference(listener)
        mapping.addWeakColormappingListener(listener!!)
        // Drops the only strong reference so the collector may take the listener; reference merely
        // observes it.
        listener = null
        // System.gc() is only a request, so it is repeated up to 50 times with 20 ms pauses, about
        // one second at most.
        for (i in 0 until 50) {
            if (reference.get() == null) break
            System.gc()
            Thread.sleep(20)
        }
        assertNull(reference.get())
        // The cleared entry is still counted until a notification walks the list and removes it.
        assertEquals(1, mapping.size)
        mapping.changed()
        assertEquals(0, mapping.size)
    }
}
