/*
 * Contracts for Swing layers and their colour palettes. A layer is sized by prepare before render
 * paints it onto a Graphics2D, and a palette is handed over through a PaletteProvider.
 */
package org.jallarex.canvas

import java.awt.Color
import java.awt.Graphics2D

/**
 * A layer that is prepared for a size and then painted.
 */
interface SwingLayer {
    fun prepare(width: Int, height: Int)

    fun render(g: Graphics2D)
}

interface PaletteProvider {
    val palette: Palette
}

/**
 * An ordered range of colours, read by index or by a fraction from 0 to 1.
 */
interface Palette {
    val colorCount: Int

    fun getColorAt(index: Int): Color

    fun getColor(fraction: Double): Color
}
