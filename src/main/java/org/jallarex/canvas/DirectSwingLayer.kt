/*
 * Draws a drawing straight onto the Swing graphics each time it renders, with no intermediate
 * image. prepare only records the size, and render hands that size to the shared draw routine with
 * antialiasing on and the fixed color. draw sets the hints, color and composite, turns the current
 * clip into the drawing's rectangle, calls the drawing, and then restores the hints, color and
 * composite it changed.
 */
package org.jallarex.canvas

import java.awt.AlphaComposite
import java.awt.Color
import java.awt.Composite
import java.awt.Graphics2D
import java.awt.RenderingHints

import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.SwingIGraphics

internal class DirectSwingLayer @JvmOverloads constructor(private val iDrawing: IDrawing, private val color: Color? = null) : SwingLayer {
    private var width: Double = 0.0
    private var height: Double = 0.0

    override fun prepare(width: Int, height: Int) {
        this.width = width.toDouble()
        this.height = height.toDouble()
    }

    override fun render(g: Graphics2D) {
        if (iDrawing.isActive) {
            draw(g, iDrawing, width, height, true, null, color, null)
        }
    }

    companion object {

        fun draw(g2: Graphics2D, iDrawing: IDrawing, width: Double, height: Double, antialiasing: Boolean, paletteProvider: PaletteProvider?, color: Color?, composite: Composite?) {
            var color = color
            val oldComposite = g2.composite
            val hints = g2.renderingHints

            if (antialiasing) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
                g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE)
            }

            val oldColor = g2.color
            // With no explicit color, the palette's end color is painted and its opacity comes
            // from the red channels of both ends. Example: start red 51 and end red 255 give s
            // 0.2, e 1.0 and alpha 0.2 / 1.0 = 0.2.
            if (color == null && paletteProvider != null) {
                val start = paletteProvider.palette.getColor(0.0)
                val end = paletteProvider.palette.getColor(1.0)
                val s = start.red / 255f
                val e = end.red / 255f
                var alpha: Float
                if (e > s) {
                    color = end
                    if (composite == null) {

                        alpha = if (e > 0f) (s / e) else 0f
                        // The assertion is checked only when JVM assertions are enabled.
                        assert(alpha >= 0f && alpha <= 1f) {"alpha value of " + alpha + ' ' + "out of range"}
                        g2.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha)
                    }
                } else {
                    color = end
                    if (composite == null) {
                        // Here e is not above s. Example: start red 204 and end red 51 give s 0.8,
                        // e 0.2 and alpha 0.2 / 0.8 = 0.25; an end red of 255 makes e 1 and forces
                        // alpha 0.
                        alpha = if (e < 1f) ((1f - s) / (1f - e)) else 0f
                        assert(alpha >= 0f && alpha <= 1f) {"alpha value of " + alpha + ' ' + "out of range" + ' ' + (1f - s) + '/' + (1f - e)}
                        g2.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha)
                    }
                }
                g2.color = end
            } else if (color != null) {
                g2.color = color
            }
            // A supplied composite wins, because both palette branches skip their alpha composite
            // when one is given.
            if (composite != null) {
                g2.composite = composite
            }

            // The drawing is limited to the current clip, or to the full width and height when the
            // graphics has no clip.
            val clipBounds = g2.clipBounds
            val clip: org.jallarex.geom.Rectangle?
            if (clipBounds != null) {
                clip = org.jallarex.geom.Rectangle(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height)
            } else {
                clip = org.jallarex.geom.Rectangle(0, 0, width.toInt(), height.toInt())
            }
            iDrawing.draw(SwingIGraphics(g2), null, width, height, clip)

            // Restoring hints, color and composite undoes the changes above, so later painting on
            // the same graphics is unaffected.
            g2.setRenderingHints(hints)
            g2.color = oldColor
            g2.composite = oldComposite
        }
    }
}
