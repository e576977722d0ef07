/*
 * Adapts IGraphics onto a Swing Graphics2D. The state setters change the Graphics2D's colour,
 * stroke and composite directly, and library shapes are converted to Java2D paths before drawing.
 * The beginPath family builds one pending path, held in this object, until stroke or fill paints
 * it.
 */
package org.jallarex.graphics

import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.awt.geom.Ellipse2D
import java.awt.geom.Line2D
import java.awt.geom.Path2D
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle2D
import org.jallarex.geom.Shape

/**
 * Does each drawing call on a Swing Graphics2D.
 */
class SwingIGraphics(private val g2: Graphics2D) : IGraphics {
    private var path = Path2D.Double()

    /**
     * Reports false because the object wraps a single Graphics2D and holds one mutable pending
     * path.
     */
    override fun isThreadSafe(): Boolean = false

    override var lineWidth: Double
        get() = (g2.stroke as? BasicStroke)?.lineWidth?.toDouble() ?: 1.0
        set(value) {
            // This replaces the whole stroke, so any dash pattern, caps or joins of the previous
            // stroke are reset to the BasicStroke defaults.
            g2.stroke = BasicStroke(value.toFloat())
        }

    override var color: Color
        get() = g2.color
        set(value) {
            g2.color = value
        }

    override fun setGlobalAlpha(alpha: Double) {
        // Replaces any earlier composite with source-over at this alpha. As AlphaComposite
        // requires, the alpha must lie between 0 and 1.
        g2.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha.toFloat())
    }

    override fun draw(shape: Shape) {
        g2.draw(toPath(shape))
    }

    override fun fill(s: Shape) {
        g2.fill(toPath(s))
    }

    override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int) {
        g2.drawLine(x1, y1, x2, y2)
    }

    override fun drawLine(x1: Double, y1: Double, x2: Double, y2: Double) {
        g2.draw(Line2D.Double(x1, y1, x2, y2))
    }

    override fun fillCircle(r: Rectangle2D) {
        g2.fill(Ellipse2D.Double(r.x, r.y, r.width, r.height))
    }

    override fun fillRectangle2D(rectangle: Rectangle2D) {
        g2.fill(java.awt.geom.Rectangle2D.Double(rectangle.x, rectangle.y, rectangle.width, rectangle.height))
    }

    override fun fillRectangle(x: Int, y: Int, width: Int, height: Int) {
        g2.fillRect(x, y, width, height)
    }

    override fun drawPoint(point: Point2D?) {
        if (point != null) {
            // Marks the 1 by 1 pixel at the truncated coordinates, so (2.7, 3.2) fills (2, 3).
            // toInt truncates toward zero, so -0.5 becomes 0.
            g2.fillRect(point.x.toInt(), point.y.toInt(), 1, 1)
        }
    }

    override fun translate(x: Int, y: Int) {
        g2.translate(x, y)
    }

    override fun rotate(theta: Double) {
        g2.rotate(theta)
    }

    override fun beginPath() {
        // A new path object discards the previous one. Without a beginPath call, later moveTo and
        // lineTo calls would add to the path that was already stroked or filled.
        path = Path2D.Double()
    }

    override fun moveTo(x: Double, y: Double) {
        path.moveTo(x, y)
    }

    override fun lineTo(x: Double, y: Double) {
        path.lineTo(x, y)
    }

    override fun closePath() {
        path.closePath()
    }

    override fun stroke() {
        // Stroke and fill leave the path in place, so both can paint the same path one after the
        // other.
        g2.draw(path)
    }

    override fun fill() {
        g2.fill(path)
    }

    private fun toPath(shape: Shape): Path2D {
        val result = Path2D.Double()
        val i = shape.getPathIterator()
        // Six floats hold the most that any segment writes: a cubic's two control points and its
        // end point.
        val c = FloatArray(6)
        while (!i.isDone) {
            // The codes follow java.awt.geom.PathIterator, and any other code adds nothing to the
            // path.
            when (i.currentSegment(c)) {
                0 -> result.moveTo(c[0].toDouble(), c[1].toDouble())
                1 -> result.lineTo(c[0].toDouble(), c[1].toDouble())
                2 -> result.quadTo(c[0].toDouble(), c[1].toDouble(), c[2].toDouble(), c[3].toDouble())
                3 -> result.curveTo(c[0].toDouble(), c[1].toDouble(), c[2].toDouble(), c[3].toDouble(), c[4].toDouble(), c[5].toDouble())
                4 -> result.closePath()
            }
            // next has to run after each segment, otherwise isDone never turns true.
            i.next()
        }
        return result
    }
}
