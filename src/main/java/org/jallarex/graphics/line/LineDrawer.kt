/*
 * Rasterises integer lines into pixel visits. The Bresenham implementation walks from the start
 * point to the end point and calls the visitor once per pixel, leaving what a visit means to the
 * caller.
 */
package org.jallarex.graphics.line

import kotlin.math.abs

/**
 * Walks the pixels of a line and hands each to a visitor.
 */
interface LineDrawer {
    /**
     * Visits each pixel from (x1, y1) to (x2, y2), both ends included, but not (x1, y1) when
     * [first] is false.
     */
    fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int, width: Int, height: Int, visitor: LineVisitor, first: Boolean)

    interface LineVisitor {
        fun process(x: Int, y: Int)
    }
}

class BresenhamLineDrawer : LineDrawer {
    override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int, width: Int, height: Int, visitor: LineDrawer.LineVisitor, first: Boolean) {
        // dy is kept negative so that a single error term, dx + dy, can track both axes.
        val dx = abs(x2 - x1)
        val dy = -abs(y2 - y1)
        val sx = if (x1 < x2) 1 else -1
        val sy = if (y1 < y2) 1 else -1
        // Example for (0,0) to (3,1): dx is 3, dy is -1 and error starts at 2. The steps visit
        // (1,0), (2,1) and (3,1); y moves on the second step, where error2 = 2 is at most dx.
        var error = dx + dy
        var x = x1
        var y = y1
        if (first) visitor.process(x, y)
        while (x != x2 || y != y2) {
            val error2 = 2 * error
            // Both tests can pass in the same step, which gives a diagonal move.
            if (error2 >= dy) {
                error += dy
                x += sx
            }
            if (error2 <= dx) {
                error += dx
                y += sy
            }
            visitor.process(x, y)
        }
    }
}
