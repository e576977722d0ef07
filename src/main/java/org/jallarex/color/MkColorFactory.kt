/*
 * Supplies named, fully opaque colors through one shared instance; each is built by colorOf on its
 * first read and then reused.
 */
package org.jallarex.color

import java.awt.Color

/**
 * Shared set of commonly used colors, each created on first access.
 */
class MkColorFactory {
    val white : Color by lazy { colorOf(255, 255, 255) }
    val lightGray : Color by lazy { colorOf(192, 192, 192) }
    val gray : Color by lazy { colorOf(128, 128, 128) }
    val darkGray : Color by lazy { colorOf(64, 64, 64) }
    val black : Color by lazy { colorOf(0, 0, 0) }
    val orange : Color by lazy { colorOf(255, 200, 0) }
    val purple : Color by lazy { colorOf(128, 0, 128) }
    val red : Color by lazy { colorOf(255, 0, 0) }

    companion object {
        /**
         * Created eagerly with the class, so every caller of instance shares one set of cached
         * colors.
         */
        val instance : MkColorFactory = MkColorFactory()
    }
}
