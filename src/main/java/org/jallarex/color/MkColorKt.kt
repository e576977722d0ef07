/*
 * Reads java.awt.Color channels as unsigned bytes and builds colors through colorOf overloads that
 * pass their arguments unchanged to the matching Color constructor, so any range checks are the
 * ones Color performs.
 */
@file:JvmName("MkColorKt")

package org.jallarex.color

import java.awt.Color

val Color.uRed: UByte
    get() = this.red.toUByte()

val Color.uGreen: UByte
    get() = this.green.toUByte()

val Color.uBlue: UByte
    get() = this.blue.toUByte()

val Color.uAlpha: UByte
    get() = this.alpha.toUByte()

/**
 * Each UByte widens to 0..255, so these two overloads always stay within Color's channel range.
 */
fun colorOf(r: UByte, g: UByte, b: UByte, a:UByte) : Color = Color(r.toInt(), g.toInt(), b.toInt(), a.toInt())
fun colorOf(r: UByte, g: UByte, b: UByte) : Color = Color(r.toInt(), g.toInt(), b.toInt())
fun colorOf(r: Int, g: Int, b: Int) : Color = Color(r, g, b)
fun colorOf(r: Int, g: Int, b: Int, a: Int) : Color = Color(r, g, b, a)
fun colorOf(rgba: Int) : Color = Color(rgba)
fun colorOf(r: Float, g: Float, b: Float) : Color = Color(r, g, b)
fun colorOf(r: Float, g: Float, b: Float, a: Float) : Color = Color(r, g, b, a)

fun colorOf (color: Color) : Color = color
