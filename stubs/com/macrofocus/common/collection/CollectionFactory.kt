// Stand-in for the outside com.macrofocus.common collection library, which can't be had here:
// only the members this project calls, handing on to the JDK.
package com.macrofocus.common.collection

import java.util.concurrent.CopyOnWriteArrayList

object CollectionFactory {
    /** A list that may be changed while it is iterated. */
    fun <T> copyOnWriteArrayList(): MutableList<T> = CopyOnWriteArrayList()
}

typealias WeakReference<T> = java.lang.ref.WeakReference<T>
