/*
 * Wraps a java.awt.Color behind IColor: every constructor ends in the one that stores nativeColor,
 * and the channel properties read back from it. Int channels pass through toUByte, which keeps
 * only the low eight bits, so 256 becomes 0 and -1 becomes 255.
 */
package org.jallarex.color.crossplatform

import java.awt.Color

class CPColor : IColor {

    constructor(r: Int, g: Int, b: Int) : this(r.toUByte(), g.toUByte(), b.toUByte())
    constructor(r: Int, g: Int, b: Int, a: Int) : this(r.toUByte(), g.toUByte(), b.toUByte(), a.toUByte())
    private constructor(r: UByte, g: UByte, b: UByte) : this(r, g, b, 255.toUByte())
    /**
     * Scales each channel by 255 and adds 0.5 before truncating, which rounds to the nearest
     * value: 0.5f gives 127.5 + 0.5 = 128.
     */
    constructor(r: Float, g: Float, b: Float) : this((r*255 +0.5).toInt(), (g*255 +0.5).toInt(), (b*255 +0.5).toInt(), 255)
    constructor(r: Float, g: Float, b: Float, a: Float) : this((r*255 +0.5).toInt(), (g*255 +0.5).toInt(), (b*255 +0.5).toInt(), (a*255 +0.5).toInt())
    /**
     * The true flag makes Color take alpha from the top byte of rgba.
     */
    constructor (rgba: Int) : this(Color(rgba, true))

    private constructor(r: UByte, g: UByte, b: UByte, a: UByte) : this(Color(r.toInt(), g.toInt(), b.toInt(), a.toInt()))

    val nativeColor : Color

    constructor(color: Color) {
        nativeColor = color
    }

    override val red: UByte
        get() = nativeColor.red.toUByte()

    override val green: UByte
        get() = nativeColor.green.toUByte()

    override val blue: UByte
        get() = nativeColor.blue.toUByte()

    override val alpha: UByte
        get() = nativeColor.alpha.toUByte()
}
