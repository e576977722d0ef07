/*
 * Hands out the library's default font. Callers reach the factory through the shared instance in
 * its companion object and get a new Font on each call.
 */
package org.jallarex.font

import java.awt.Font

/**
 * Creates the fonts the library uses by default.
 */
class CPFontFactory {
    /**
     * The plain 12 point dialog font.
     */
    fun createDefaultFont(): Font = Font(Font.DIALOG, Font.PLAIN, 12)

    companion object {
        val instance : CPFontFactory = CPFontFactory()
    }
}
