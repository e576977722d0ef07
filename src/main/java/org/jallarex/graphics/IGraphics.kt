package org.jallarex.graphics

import java.awt.Color
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D
import org.jallarex.geom.Shape

/**
 * The drawing surface a layer hands to an [IDrawing].
 */
interface IGraphics {
    fun isThreadSafe(): Boolean

    var lineWidth: Double

    var color: Color

    fun setGlobalAlpha(alpha: Double)

    fun draw(shape: Shape)

    fun fill(s: Shape)

    fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int)

    fun drawLine(x1: Double, y1: Double, x2: Double, y2: Double)

    /**
     * Fills the ellipse that fits in the given rectangle.
     */
    fun fillCircle(r: Rectangle2D)

    fun fillRectangle2D(rectangle: Rectangle2D)

    fun fillRectangle(x: Int, y: Int, width: Int, height: Int)

    fun drawPoint(point: Point2D?)

    fun translate(x: Int, y: Int)

    fun rotate(theta: Double)

    /**
     * Starts a new path; moveTo, lineTo and closePath build it, stroke and fill paint it.
     */
    fun beginPath()

    fun moveTo(x: Double, y: Double)

    fun lineTo(x: Double, y: Double)

    fun closePath()

    fun stroke()

    fun fill()
}

abstract class AbstractIGraphics : IGraphics {
    /**
     * Routes integer rectangles through fillRectangle2D, so a subclass only has to fill one kind
     * of rectangle.
     */
    override fun fillRectangle(x: Int, y: Int, width: Int, height: Int) {
        fillRectangle2D(Rectangle(x, y, width, height))
    }
}

/**
 * Something that draws itself on a layer's graphics.
 */
interface IDrawing {
    val isActive: Boolean

    fun draw(g: IGraphics, second: Any?, width: Double, height: Double, clip: Rectangle)
}

/**
 * A node of the scan-fill edge lists: where the edge crosses the current scan, how far that
 * moves per scan, and the last scan it reaches.
 */
class Edge {
    /**
     * Links the nodes into a singly linked list, and null ends it.
     */
    var next: Edge? = null
    var intersect = 0f
    var dPerScan = 0f
    var upper = 0
}
