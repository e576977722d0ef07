/*
 * Checks the colour extension functions, the colorOf builders and the shared factory against exact
 * java.awt.Color values, then the hex and rgba strings CPColor produces, so any change in rounding
 * shows up here.
 */
package org.jallarex.color

import java.awt.Color
import org.jallarex.color.crossplatform.CPColor
import org.jallarex.color.brighter as mkBrighter
import org.jallarex.color.darker as mkDarker
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ColorTest {
    @Test
    fun derivesAndBuildsColours() {
        val c = colorOf(200, 100, 1, 128)
        // Alpha 127 is 0.5 × 255 rounded down, so the argument sets alpha outright instead of
        // halving the existing 128.
        assertEquals(Color(200, 100, 1, 127), c.alpha(0.5f))
        // The expected values match dividing by 0.7 and truncating: 100 gives 142, 200 is capped
        // at 255, and 1 must first be lifted to 3 to reach 4; pure black also turns to 3s.
        assertEquals(Color(255, 142, 4, 128), c.mkBrighter())
        assertEquals(Color(3, 3, 3, 9), Color(0, 0, 0, 9).mkBrighter())
        assertEquals(Color(140, 70, 0, 128), c.mkDarker())
        assertEquals(listOf(200, 100, 1, 128), listOf(c.uRed, c.uGreen, c.uBlue, c.uAlpha).map { it.toInt() })
        assertEquals(Color(255, 0, 0), Color(128, 0, 0, 10).brightenAndSaturate(1f, 0f))
        // The top byte of the int is not read as alpha, so the result is opaque; CPColor(Int)
        // below keeps that byte.
        assertEquals(Color(255, 255, 255), colorOf(0x7fffffff))
        assertEquals(Color(1, 2, 3), colorOf(1u, 2u, 3u))
        assertSame(MkColorFactory.instance.purple, MkColorFactory.instance.purple)
        assertEquals(Color(128, 0, 128), MkColorFactory.instance.purple)
    }

    @Test
    fun webColourStrings() {
        assertEquals("#0a0b0c", CPColor(10, 11, 12).toHTMLColor())
        assertEquals("#0a0b0c", CPColor(10, 11, 12).toJavaScriptColor())
        assertEquals("#050a0b0c", CPColor(10, 11, 12, 5).toHTMLColor())
        assertEquals("rgba(10,11,12,0.2)", CPColor(10, 11, 12, 51).toJavaScriptColor())
        // Float alpha 0.5 becomes 0x80, not the 127 that alpha(0.5f) gave above.
        assertEquals("#80ff0000", CPColor(1f, 0f, 0f, 0.5f).toHTMLColor())
        assertEquals("#05010203", CPColor(0x05010203).toHTMLColor())
    }
}
