/*
 * Checks EnhancedLabel's defaults, its text constructor and the argument order of setInsets, then
 * how each ContrastEnhancement mode recolours a label against its background, for a near pair of
 * colours and a far one.
 */
package org.jallarex.labeling

import java.awt.Color
import org.jallarex.font.CPFontFactory
import org.jallarex.labeling.EnhancedLabel.ContrastEnhancement
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class EnhancedLabelTest {
    @Test
    fun defaultsTextAndInsets() {
        val label = EnhancedLabel()
        assertEquals(EnhancedLabel.TOP, label.verticalAlignment)
        assertEquals(EnhancedLabel.LEADING, label.horizontalAlignment)
        assertEquals(EnhancedLabel.Rendering.Clip, label.rendering)
        assertEquals(EnhancedLabel.Effect.Plain, label.effect)
        assertEquals(CPFontFactory.instance.createDefaultFont(), label.font)
        assertNull(label.text)
        assertEquals("Hello", EnhancedLabel("Hello").text)

        // Arguments run top, left, bottom, right, as the mapping of 1 to 4 below shows.
        label.setInsets(1, 2, 3, 4)
        assertEquals(listOf(1, 2, 3, 4), listOf(label.insetTop, label.insetLeft, label.insetBottom, label.insetRight))
    }

    @Test
    fun contrastAgainstBackground() {
        val near = Color(200, 200, 200)
        val background = Color(210, 210, 210)
        assertEquals(near, ContrastEnhancement.Off.adjustLabelColor(near, background))
        // Complement flips each channel: 255 − 200 = 55.
        assertEquals(Color(55, 55, 55), ContrastEnhancement.Complement.adjustLabelColor(near, background))
        // BlackWhite picks black against the light background of 210 and, below, white against the
        // dark one of 50.
        assertEquals(Color.BLACK, ContrastEnhancement.BlackWhite.adjustLabelColor(near, background))
        assertEquals(Color.WHITE, ContrastEnhancement.BlackWhite.adjustLabelColor(Color(40, 40, 40), Color(50, 50, 50)))
        assertEquals(Color(83, 83, 83), ContrastEnhancement.Brightness.adjustLabelColor(near, background))

        val far = Color(0, 0, 0)
        // Black on white already contrasts, so each adjusting mode returns the label colour
        // unchanged.
        for (mode in listOf(ContrastEnhancement.Complement, ContrastEnhancement.BlackWhite, ContrastEnhancement.Brightness)) {
            assertEquals(far, mode.adjustLabelColor(far, Color.WHITE))
        }
    }
}
