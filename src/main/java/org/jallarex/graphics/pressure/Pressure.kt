/*
 * A single method that turns a raw count into the value the palette scale is spread over.
 */
package org.jallarex.graphics.pressure

/**
 * Maps a density count onto the scale the palette is spread over.
 */
interface Pressure {
    fun transform(value: Double): Double
}
