/*
 * Minimal geometry types. A shape describes its outline through a path iterator, which is read
 * with currentSegment, advanced with next and finished when isDone turns true. Rectangles supply a
 * fixed six-step outline.
 */
package org.jallarex.geom

/**
 * An outline that can be walked segment by segment.
 */
interface Shape {
    val bounds2D: Rectangle2D

    fun getPathIterator(): PathIterator

    /**
     * Walks the outline with curves replaced by line segments no further than [flatness] from them.
     */
    fun getFlattenPathIterator(flatness: Double): PathIterator
}

/**
 * Walks a shape's segments. [currentSegment] fills the coordinates and returns the segment type,
 * with the codes of java.awt.geom.PathIterator: 0 move to, 1 line to, 2 quad to, 3 cubic to, 4 close.
 */
interface PathIterator {
    val isDone: Boolean

    fun currentSegment(coords: FloatArray): Int

    fun next()
}

class Point2D(val x: Double, val y: Double)

/**
 * A rectangle; its outline runs clockwise from (x, y) back to (x, y), then closes.
 */
open class Rectangle2D(open val x: Double, open val y: Double, open val width: Double, open val height: Double) : Shape {
    override val bounds2D: Rectangle2D
        get() = this

    /**
     * Each call returns a fresh iterator with its own index, so several walks over the same
     * rectangle can run at once.
     */
    override fun getPathIterator(): PathIterator = object : PathIterator {
        private var index = 0

        override val isDone: Boolean
            get() = index > 5

        override fun currentSegment(coords: FloatArray): Int {
            // Steps 0 to 4 give (x, y), (x + width, y), (x + width, y + height), (x, y + height)
            // and (x, y) again. Step 5 is the close, and isDone turns true after it.
            if (index == 5) return 4
            coords[0] = (if (index == 1 || index == 2) x + width else x).toFloat()
            coords[1] = (if (index == 2 || index == 3) y + height else y).toFloat()
            return if (index == 0) 0 else 1
        }

        override fun next() {
            index++
        }
    }

    /**
     * A rectangle has no curves, so the flattened walk is the plain one and flatness is ignored.
     */
    override fun getFlattenPathIterator(flatness: Double): PathIterator = getPathIterator()
}

/**
 * A rectangle with integer, writable position and size.
 */
class Rectangle(var ix: Int, var iy: Int, var iwidth: Int, var iheight: Int) :
    Rectangle2D(ix.toDouble(), iy.toDouble(), iwidth.toDouble(), iheight.toDouble()) {
    /**
     * These getters read the writable integer fields, so changes made after construction show in
     * the outline and bounds. The values passed to the base constructor are not used by them.
     */
    override val x: Double
        get() = ix.toDouble()
    override val y: Double
        get() = iy.toDouble()
    override val width: Double
        get() = iwidth.toDouble()
    override val height: Double
        get() = iheight.toDouble()
}
