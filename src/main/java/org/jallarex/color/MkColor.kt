@file:JvmMultifileClass
@file:JvmName("MkColor")

package org.jallarex.color

import java.awt.Color

import org.jallarex.color.crossplatform.HSBtoRGB
import org.jallarex.color.crossplatform.RGBtoHSB

/**
 * Creates a lighter version of this color.
 *
 * @return a lighter version of this color
 */
fun Color.brighter(): Color {
    // Black gets (i, i, i) and channels below i are raised to i. With FACTOR 0.7, i = (1 /
    // 0.3).toInt() = 3.
    val FACTOR = 0.7
    var r = this.uRed.toInt()
    var g = this.uGreen.toInt()
    var b = this.uBlue.toInt()
    val alpha = this.uAlpha.toInt()

    /*
     * From 2D group:
     *
     * 1. black.brighter() should return grey
     * 2. applying brighter to blue will always return blue, brighter
     * 3. non pure color (non zero rgb) will eventually return white
     */
    val i = (1.0 / (1.0 - FACTOR)).toInt()
    if (r == 0 && g == 0 && b == 0) {
        return colorOf(i, i, i, alpha)
    }
    // Without this, channel 1 would stay 1, since (1 / 0.7).toInt() = 1. A zero channel stays
    // zero, so pure blue stays pure.
    if (r > 0 && r < i) r = i
    if (g > 0 && g < i) g = i
    if (b > 0 && b < i) b = i

    return colorOf(
        Math.min((r / FACTOR).toInt(), 255),
        Math.min((g / FACTOR).toInt(), 255),
        Math.min((b / FACTOR).toInt(), 255),
        alpha
    )
}

/**
 * alpha is scaled and truncated: 0.5 gives 127.
 */
fun Color.alpha(alpha: Float) : Color =
    colorOf(
        this.uRed,
        this.uGreen,
        this.uBlue,
        (255 * alpha).toUInt().toUByte()
    )

fun Color.darker(): Color {
    val FACTOR = 0.7
    // Each channel is scaled down and truncated, for example 200 becomes 140. Alpha is kept.
    val rDark = maxOf((this.uRed.toInt() * FACTOR).toInt(), 0)
    val gDark = maxOf((this.uGreen.toInt() * FACTOR).toInt(), 0)
    val bDark = maxOf((this.uBlue.toInt() * FACTOR).toInt(), 0)
    return colorOf(rDark, gDark, bDark, this.uAlpha.toInt())
}

fun Color.brightenAndSaturate(brightness: Float, saturation:Float) : Color {
    val hsb = RGBtoHSB(this.uRed.toInt(), this.uGreen.toInt(), this.uBlue.toInt(), null)
    // The offsets are added to brightness and saturation and clamped to [0, 1]. A zero offset
    // leaves that component alone.
    if (brightness != 0.0f) hsb[2] = maxOf(0.0f, minOf(1.0f, hsb[2] + brightness))
    if (saturation != 0.0f) hsb[1] = maxOf(0.0f, minOf(1.0f, hsb[1] + saturation))
    // colorOf(Int) builds Color(rgb), so the result is always opaque.
    return colorOf(HSBtoRGB(hsb[0], hsb[1], hsb[2]))
}
