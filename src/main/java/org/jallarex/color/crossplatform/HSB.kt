package org.jallarex.color.crossplatform

import java.awt.Color

/**
 * Converts RGB channels (0..255) to hue, saturation and brightness, each in 0..1, filling
 * [hsbvals] when it is given.
 */
fun RGBtoHSB(r: Int, g: Int, b: Int, hsbvals: FloatArray?): FloatArray = Color.RGBtoHSB(r, g, b, hsbvals)

/**
 * Converts hue, saturation and brightness to an opaque packed RGB value.
 */
fun HSBtoRGB(h: Float, s: Float, b: Float): Int = Color.HSBtoRGB(h, s, b)
