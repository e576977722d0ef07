/*
 * Rasterizes lines, outlines, polygons, rectangles, ellipses and points into per-pixel
 * accumulators rather than a colour buffer. Each pixel visit adds the current colour's red, green
 * and blue, scaled to 0..1, into rgb, and increments the hit count in overlay, both at index y *
 * width + x. Every drawing route of the inner AveragingGraphics ends in one
 * AccumulatingLineVisitor.process call per pixel, reached through the shared Bresenham line
 * drawer, the column-scanning polygon fill or the ellipse walk. Subclasses own the state: before g
 * is used they must assign rgb and overlay for width * height pixels and set the inclusive clip
 * rectangle cx1..cy2, and a colour must be set before anything is recorded.
 */
package org.jallarex.canvas

import java.awt.Color
import kotlin.math.max
import kotlin.math.min
import org.jallarex.color.uBlue
import org.jallarex.color.uGreen
import org.jallarex.color.uRed
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D
import org.jallarex.geom.Shape
import org.jallarex.graphics.AbstractIGraphics
import org.jallarex.graphics.Edge
import org.jallarex.graphics.IGraphics
import org.jallarex.graphics.line.BresenhamLineDrawer
import org.jallarex.graphics.line.LineDrawer

/**
 * Base for layers whose pixels change only through g; subclasses size the arrays and the clip
 * rectangle through the protected members.
 */
open class AbstractAveragingLayer {

    companion object {
        /**
         * Held in the companion, so one drawer instance serves every layer; each call passes that
         * layer's own width, height and visitor.
         */
        private val lineDrawer: LineDrawer = BresenhamLineDrawer()
        /**
         * Passed to getFlattenPathIterator in fill, whose segment loop handles only move, line and
         * close segments.
         */
        private const val flatness = 0.33333
    }

    /**
     * Colour sums per pixel, indexed y * width + x; each entry needs at least three floats, and
     * the property must be assigned before the first draw or the lateinit access throws.
     */
    protected lateinit var rgb : Array<FloatArray>
    /**
     * Hit counts parallel to rgb; dividing a sum by its count gives the mean colour of all visits,
     * so pure red then pure blue gives sums (1, 0, 1) with count 2.
     */
    protected lateinit var overlay: IntArray
    var width = 0
        protected set
    var height = 0
        protected set
    /**
     * Clip rectangle with inclusive bounds. Only fill and its scan helpers test it; line drawing,
     * rectangles, ellipses and points are limited only by width and height.
     */
    protected var cx1 = 0
    protected var cy1 = 0
    protected var cx2 = 0
    protected var cy2 = 0

    /**
     * Every drawing call on this layer goes through this one instance, so the current colour
     * persists between calls.
     */
    protected val g: IGraphics = AveragingGraphics()

    /**
     * Each visit mutates rgb and overlay without synchronisation, which is why isThreadSafe
     * reports false.
     */
    private inner class AveragingGraphics: AbstractIGraphics() {
        // Stays null until color is set; until then the visitor records nothing and reading color
        // throws.
        private var colorValue: Color? = null
        private inner class AccumulatingLineVisitor: LineDrawer.LineVisitor {
            /**
             * Points outside 0..width-1 and 0..height-1 are dropped before the index is computed,
             * so out-of-range coordinates never reach the arrays.
             */
            override fun process(x: Int, y: Int) {
                if (x < 0 || y < 0 || x >= width || y >= height) {
                    return
                }
                if (colorValue == null) {
                    return
                }
                val index = y * width + x
                val c = rgb[index]
                // A pixel visited again, in one call or across calls, is counted again and adds
                // its colour again.
                overlay[index]++
                val r = (colorValue!!.uRed.toInt() and 0xff) / 255f
                val g = (colorValue!!.uGreen.toInt() and 0xff) / 255f
                val b = (colorValue!!.uBlue.toInt() and 0xff) / 255f
                c[0] += r
                c[1] += g
                c[2] += b
            }

        }
        override fun isThreadSafe(): Boolean {
            return false
        }
        val lineVisitor = AccumulatingLineVisitor()
        // Width reads as zero and assignments are dropped; strokes are always drawn one pixel
        // wide.
        override var lineWidth: Double
            get() = 0.0
            set(value) {}

        // Alpha is ignored, so every visit carries full weight in the sums.
        override fun setGlobalAlpha(alpha: Double) {
        }

        override var color: Color
            get() = colorValue!!
            set(value) {
                colorValue = value
            }

        // Draws a path outline with the shared line drawer, truncating float coordinates to ints;
        // close segments draw no return line to the subpath start.
        override fun draw(s: Shape) {
            val pi = s.getPathIterator()
            val data = FloatArray(6)
            var prevX = 0
            var prevY = 0
            // Set by each move-to and cleared after each line, so only the first line of a subpath
            // is drawn with first true.
            var first = true
            while (!pi.isDone) {
                when (pi.currentSegment(data)) {
                    0 -> { // move to
                        prevX = data[0].toInt()
                        prevY = data[1].toInt()
                        first = true
                    }
                    1 -> { // line to
                        val ix = data[0].toInt()
                        val iy = data[1].toInt()
                        lineDrawer.drawLine(prevX, prevY, ix, iy, width, height, lineVisitor, first)
                        first = false
                        prevX = ix
                        prevY = iy
                    }
                    4 -> { // close

                    }
                    else -> {
                        // Any type other than 0, 1 and 4 aborts with an Error, after earlier
                        // segments have already been accumulated.
                        throw Error("Segmented type unsupported")
                    }
                }
                pi.next()
            }
        }

        // Truncation goes toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
        override fun drawLine(x1: Double, y1: Double, x2: Double, y2: Double) {
            drawLine(x1.toInt(), y1.toInt(), x2.toInt(), y2.toInt())
        }
        override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int) {
            lineDrawer.drawLine(x1, y1, x2, y2, width, height, lineVisitor, true)
        }

        private fun plot(x: Int, y: Int) {
            lineVisitor.process(x, y)
        }

        // The end is exclusive: plotH(3, y, 6) visits columns 3, 4 and 5.
        private fun plotH(x1: Int, y: Int, x2: Int) {
            for (x in x1 until x2) {
                plot(x, y)
            }
        }

        // Skips spans lying wholly outside cx1..cx2 and clamps the rest to it before plotting.
        private fun plotHClipped(x1: Int, y: Int, x2: Int) {
            if (x1 <= cx2 && x2 >= cx1) {
                plotH(if (x1 < cx1) cx1 else x1, y, if (x2 > cx2) cx2 else x2)
            }
        }

        // Both ends are inclusive.
        private fun plotV(y1: Int, x: Int, y2: Int) {
            for (y in y1..y2) {
                plot(x, y)
            }
        }

        // Inclusive at both ends after clamping: the span 2..9 with cy1 = 4 and cy2 = 7 plots rows
        // 4 through 7.
        private fun plotVClipped(y1: Int, x: Int, y2: Int) {
            var yFrom = y1
            var yTo = y2
            if (yFrom <= cy2 && yTo >= cy1) {
                if (yFrom < cy1) {
                    yFrom = cy1
                }
                if (yTo > cy2) {
                    yTo = cy2
                }
                for (y in yFrom..yTo) {
                    plot(x, y)
                }
            }
        }

        // Fills a shape by scanning columns. Each closed subpath becomes a separate polygon filled
        // on its own, so overlapping subpaths add their colour twice instead of forming holes.
        override fun fill(s: Shape) {
            val b: Rectangle2D = s.bounds2D

            // The bounds are taken as inclusive pixels: x 2.0 with width 4.0 gives columns 2
            // through 5.
            val xmin = b.x.toInt()
            val ymin = b.y.toInt()
            val xmax: Int = (b.x + b.width - 1).toInt()
            val ymax: Int = (b.y + b.height - 1).toInt()
            // Quick reject when the bounds lie entirely outside the clip rectangle.
            if ((xmin > cx2) ||
                (ymin > cy2) ||
                (xmax < cx1) ||
                (ymax < cy1)) {
                return
            }
            val pi = s.getFlattenPathIterator(flatness)
            // Each pass collects one polygon, ending at a close segment or at the end of the path.
            while (!pi.isDone) {
                // Vertex buffers are recreated for each polygon and grow by doubling.
                var x = IntArray(100)
                var y = IntArray(100)
                val data = FloatArray(6)
                var type: Int
                var iCnt = 0
                var prevX = 0
                var prevY = 0
                // Starts true so the first move-to emits no closing vertex.
                var isPrevClosed = true
                while (!pi.isDone) {
                    type = pi.currentSegment(data)
                    when (type) {
                        0 -> { // move to
                            // A move-to after an unclosed subpath first returns to that subpath's
                            // start; the new subpath then continues in the same vertex list, since
                            // only a close segment ends a polygon.
                            if (!isPrevClosed) {
                                x[iCnt] = prevX
                                y[iCnt] = prevY
                                iCnt++
                            }
                            prevX = data[0].toInt()
                            x[iCnt] = prevX
                            prevY = data[1].toInt()
                            y[iCnt] = prevY
                            isPrevClosed = false
                            iCnt++
                        }

                        1 -> { // line to
                            x[iCnt] = data[0].toInt()
                            y[iCnt] = data[1].toInt()
                            isPrevClosed = false
                            iCnt++
                        }

                        4 -> { // close
                            // Close repeats the subpath's first vertex, so the last edge returns
                            // to the start.
                            x[iCnt] = prevX
                            y[iCnt] = prevY
                            iCnt++
                            isPrevClosed = true
                        }
                        else -> {
                            // The segment is reported and skipped without adding a vertex.
                            println("Unsupported type $type");
                        }
                    }
                    // Checked after every segment, so indexes iCnt and iCnt + 1 are always free for
                    // the next one, which adds at most two vertices. Capacity doubles, 100 to 200.
                    if (iCnt >= x.size - 1) {
                        x = x.copyOf(2 * x.size)
                        y = y.copyOf(2 * y.size)
                    }
                    // Advancing past the close segment lets the outer loop resume at the next
                    // subpath.
                    if (isPrevClosed) {
                        if (!pi.isDone) {
                            pi.next()
                        }
                        break
                    }
                    pi.next()
                }
                // A path ending without close still gets its start vertex appended, closing the
                // polygon implicitly.
                if (!isPrevClosed) {
                    x[iCnt] = prevX
                    y[iCnt] = prevY
                    iCnt++
                }
                // check if the Polygon object is a line
                val edges: Array<Edge> = Array(max(height, width)) { Edge() }
                // Fewer than three vertices enclose no area and are skipped; the scanned columns
                // are the shape bounds clamped to the clip rectangle.
                if (iCnt > 2) {
                    val xl1 = max(b.x.toInt(), cx1)
                    val xl2: Int = b.x.toInt() + b.width.toInt() - 1
                    scanFillVertical(edges, x, y, iCnt, xl1, min(xl2, cx2))
                }
            }
        }
        // Row-scanning counterpart of scanFillVertical: edges are bucketed by starting row and
        // spans run along x through plotHClipped, so edges needs a head for every row from miny to
        // maxy.
        protected fun scanFillHorizontal(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int, miny: Int, maxy: Int) {
            val active: Edge = Edge()
            buildEdgeListHorizontal(edges, x, y, cnt)
            for (scan in miny..maxy) {
                buildActiveList(edges, scan, active)
                plotHClipped(scan, active)
                updateActiveList(scan, active)
                resortActiveList(active)
                // This row's old chain was relinked into the active list, so the bucket is cleared
                // rather than followed again.
                edges[scan].next = null
            }
        }
        // Scanline fill turned by 90 degrees. For each column, edges starting there join the
        // active list, the rows between successive pairs of active edges are plotted, and then
        // finished edges drop out while the rest step to the next column and are re-sorted.
        fun scanFillVertical(edges: Array<Edge>,
                             x: IntArray, y: IntArray,
                             cnt: Int, minx: Int, maxx: Int) {
            val active: Edge = Edge()
            buildEdgeListVertical(edges, x, y, cnt)
            for (scan in minx..maxx) {
                buildActiveList(edges,  scan, active)
                plotVClipped(scan, active)
                updateActiveList(scan, active)
                resortActiveList(active)
                // insertEdge rewrote the next links of the moved edges, so this bucket's stale
                // chain must not stay attached.
                edges[scan].next = null
            }
        }

        // Inserts edge after the sentinel list, keeping intersects ascending; an edge equal to
        // existing ones goes after them. list must not be null.
        fun insertEdge(list: Edge?, edge: Edge) {
            /* Link into list */
            var q = list!!
            var p = q.next
            while (p != null) {
                if (edge.intersect < p.intersect) {
                    // Nulling p ends the walk with q as the node to insert after.
                    p = null
                } else {
                    q = p
                    p = p.next
                }
            }
            edge.next = q.next
            q.next = edge
        }

        // Mirrors buildEdgeListVertical with the roles of x and y swapped, skipping horizontal
        // edges; cnt must be at least 2.
        fun buildEdgeListHorizontal(edges: Array<Edge>,
                                    x: IntArray, y: IntArray, cnt: Int) {
            var v1: Int
            var v2: Int
            var yPrevious = y[cnt - 2]
            v1 = cnt - 1
            while (v1 >= 1) {
                yPrevious = y[v1 - 1]
                if (yPrevious != y[v1]) {
                    break
                }
                v1--
            }
            v2 = 0
            while (v2 < cnt) {
                if (y[v1] != y[v2]) { /* non-horizontal line */
                    val edge = Edge()
                    if (y[v1] < y[v2]) {
                        makeEdgeRecHorizontal(edges, v1, v2,
                            yNext(v2, x, y, cnt), edge, x, y)
                    } else {
                        makeEdgeRecHorizontal(edges, v2, v1,
                            yPrevious, edge, x, y)
                    }
                    yPrevious = y[v1]
                }
                v1 = v2
                v2++
            }
        }

        // Fills the column buckets with one record per non-vertical edge, walking edges (v1, v2)
        // cyclically from (last, 0). Each record runs from its left end (lower) to its right end
        // (upper), and the x of the outline beyond the upper end decides whether that end is
        // shortened.
        fun buildEdgeListVertical(edges: Array<Edge>,
                                  x: IntArray, y: IntArray, cnt: Int) {
            var v1: Int
            var v2: Int
            // Reads x[cnt - 2], so cnt must be at least 2.
            var xPrevious = x[cnt - 2]
            // Stepping back over vertical edges leaves xPrevious as the predecessor x for the
            // wrap-around edge into vertex 0.
            v1 = cnt - 1
            while (v1 >= 1) { /* find last vertex whose x differs from its predecessor */
                xPrevious = x[v1 - 1]
                if (xPrevious != x[v1]) {
                    break
                }
                v1--
            }
            v2 = 0
            while (v2 < cnt) { /* scan all vertices */
                if (x[v1] != x[v2]) { /* non-vertical line */
                    val edge = Edge()
                    // Rightward edge: v2 is its upper end, and the next distinct x after v2 tells
                    // whether the outline keeps moving right.
                    if (x[v1] < x[v2]) {
                        makeEdgeRecVertical(edges, v1, v2,
                            xNext(v2, x, y, cnt), edge, x, y)
                    } else {
                        // Leftward edge: v1 is its upper end, and xPrevious, the x before v1 along
                        // the outline, plays the same role.
                        makeEdgeRecVertical(edges, v2, v1,
                            xPrevious, edge, x, y)
                    }
                    // Vertical edges skip this update, so xPrevious stays the last x before the
                    // new v1 that differs from it.
                    xPrevious = x[v1]
                }
                v1 = v2
                v2++
            }
        }
        // Returns the y of the first vertex after k, wrapping from cnt - 1 to 0, whose y differs
        // from y[k]. Some vertex must differ, which holds because it is called only for a
        // non-horizontal edge.
        fun yNext(k: Int, x: IntArray?, y: IntArray, cnt: Int): Int {
            var j: Int
            val ycur = y[k]
            j = if ((k + 1) >= cnt) {
                0
            } else {
                k + 1
            }
            while (ycur == y[j]) { /* skip horizontal edges */
                j = if ((j + 1) >= cnt) {
                    0
                } else {
                    j + 1
                }
            }
            return y[j]
        }

        // Example: x = [2, 6, 6, 9] with k = 1 skips index 2, which has the same x, and returns 9;
        // k = 3 wraps to index 0 and returns 2.
        fun xNext(k: Int, x: IntArray, y: IntArray?, cnt: Int): Int {
            var j: Int
            val xcur = x[k]
            j = if ((k + 1) >= cnt) {
                0
            } else {
                k + 1
            }
            while (xcur == x[j]) {
                j = if ((j + 1) >= cnt) {
                    0
                } else {
                    j + 1
                }
            }
            return x[j]
        }

        // Row-scanning version of makeEdgeRecVertical, with x and y swapped and the cy1..cy2 clip.
        fun makeEdgeRecHorizontal(edges: Array<Edge>, lower: Int, upper: Int,
                                  yComp: Int, edge: Edge,
                                  x: IntArray, y: IntArray) {
            edge.dPerScan = (x[upper] - x[lower]).toFloat() / (y[upper] - y[lower])
            edge.intersect = x[lower].toFloat()
            if (y[lower] < cy1) { /* clip edge if necessary */
                edge.intersect += edge.dPerScan * (cy1 - y[lower])
            }

            /*
             * shorten the edge by one scan line where the outline
             * continues past its upper vertex, so that vertex is
             * counted only once
             */
            if (y[upper] < yComp) {
                edge.upper = y[upper] - 1
            } else {
                edge.upper = y[upper]
            }
            if ((y[lower] <= cy2) &&
                (edge.upper >= cy1)
            ) {
                insertEdge(edges[max(cy1, y[lower])], edge)
            }
        }

        // Example: lower (2, 5) and upper (6, 13) give dPerScan 2 and intersect 5; with cx1 = 4
        // the intersect advances to 9 and the edge goes into bucket 4.
        fun makeEdgeRecVertical(edges: Array<Edge>, lower: Int, upper: Int,
                                xComp: Int, edge: Edge,
                                x: IntArray, y: IntArray) {
            // The division is done in floats, so a rise of 3 over a run of 2 keeps its fraction as
            // 1.5.
            edge.dPerScan = (y[upper] - y[lower]).toFloat() / (x[upper] - x[lower])
            edge.intersect = y[lower].toFloat()
            if (x[lower] < cx1) { /* clip edge if necessary */
                edge.intersect += edge.dPerScan * (cx1 - x[lower])
            }

            /*
             * shorten the edge by one scan column where the outline
             * continues past its upper vertex, so that vertex is
             * counted only once
             */
            if (x[upper] < xComp) {
                edge.upper = x[upper] - 1
            } else {
                // When the outline turns back at this vertex, both of its edges keep the column,
                // so the vertex counts twice and the crossings stay paired.
                edge.upper = x[upper]
            }
            // Edges wholly outside the clip columns are never bucketed, and an edge starting left
            // of cx1 goes into bucket cx1 with its intersect already advanced.
            if ((x[lower] <= cx2) &&
                (edge.upper >= cx1)
            ) {
                insertEdge(edges[max(cx1, x[lower])], edge)
            }
        }

        // Moves the whole bucket chain into the sorted active list; q saves each next link before
        // insertEdge overwrites it.
        fun buildActiveList(edges: Array<Edge>, scan: Int, active: Edge?) {
            var p = edges[scan].next
            while (p != null) {
                val q = p.next
                insertEdge(active, p)
                p = q
            }
        }

        // Horizontal counterpart of the column version below, with the same rounding, along row
        // scan.
        fun plotHClipped(scan: Int, active: Edge) {
            var p1 = active.next
            while (p1 != null) {
                val p2 = p1.next!!
                val x1 = (p1.intersect + 0.5f).toInt()
                val x2 = p2.intersect.toInt()
                plotHClipped(x1, scan, x2)
                p1 = p2.next
            }
        }

        // Active edges pair up as entry and exit crossings, so their count must be even. The entry
        // is rounded and the exit truncated: intersects 3.4 and 7.8 plot rows 3 through 7, while
        // 3.6 and 7.2 plot rows 4 through 7.
        fun plotVClipped(scan: Int, active: Edge) {
            var p1 = active.next
            while (p1 != null) {
                val p2 = p1.next!!
                val y1 = (p1.intersect + 0.5f).toInt()
                val y2 = p2.intersect.toInt()
                plotVClipped(y1, scan, y2)
                p1 = p2.next
            }
        }

        // Drops edges whose last column is at or before scan and steps the rest by their slope to
        // give their crossings for scan + 1; q trails p so deleteAfter can unlink.
        fun updateActiveList(scan: Int, active: Edge) {
            var q = active
            var p = active.next
            while (p != null) {
                if (scan >= p.upper) {
                    p = p.next
                    deleteAfter(q)
                } else {
                    p.intersect += p.dPerScan
                    q = p
                    p = p.next
                }
            }
        }

        // Removes from the bucket at scan every edge ending at or before scan, without stepping
        // the rest.
        protected fun prepareEdgeList(edges: Array<Edge>, scan: Int) {
            var q = edges[scan]
            var p = q.next
            while (p != null) {
                if (scan >= p.upper) {
                    p = p.next
                    deleteAfter(q)
                } else {
                    q = p
                    p = p.next
                }
            }
        }

        // Unlinks the node after q, which must exist.
        fun deleteAfter(q: Edge) {
            val p = q.next!!
            q.next = p.next
        }

        // Edges stepped by different slopes can swap order where they cross, so all active edges
        // are reinserted into the emptied list to restore ascending intersects.
        fun resortActiveList(active: Edge) {
            var q: Edge?
            var p = active.next
            active.next = null
            while (p != null) {
                q = p.next
                insertEdge(active, p)
                p = q
            }
        }

        // Fills the ellipse inscribed in r with an integer walk over one quarter, using truncated
        // semi-axes. rectX1 grows down from the top row and rectX2 up from the bottom row as
        // mirrored bands; each diagonal step fills both bands and starts new one-row bands inside
        // them, and the rows left in the middle are filled at full width at the end.
        override fun fillCircle(r: Rectangle2D) {
            if (r.width > 2 && r.height > 2) {
                /*
                 * do ellipse with width and height
                 */
                val a = (r.width / 2).toInt()
                val b = (r.height / 2).toInt()
                var x = 0
                var y = b
                val a2 = (a * a).toLong()
                val b2 = (b * b).toLong()
                // Thresholds on the error term t choose a step in x, a step in y, or both.
                val xCrit = 3 * a2 / 4 + 1L
                val yCrit = 3 * b2 / 4 + 1L
                var t = b2 + a2 - 2 * a2 * b
                // dxt and dyt are the changes in t for the next x or y step, and d2xt and d2yt are
                // how much those changes grow per step.
                var dxt = b2 * (3 + x + x)
                var dyt = a2 * (3 - y - y)
                val d2xt = b2 + b2
                val d2yt = a2 + a2
                // Both bands start one row tall at the centre column, 1 wide for an odd width and
                // 0 for an even one.
                val rectX1: Rectangle = Rectangle(r.x.toInt() + a,
                    r.y.toInt(), r.width.toInt() and 0x1, 1)
                val rectX2: Rectangle = Rectangle(r.x.toInt() + a,
                    r.y.toInt() + r.height.toInt() - 1, r.width.toInt() and 0x1, 1)
                while (y > 0) {
                    // Step in x only: both bands widen by one pixel on each side, so for width 7
                    // and height 5 the first step widens them from 1 to 3.
                    if (t + a2 * y < xCrit) {
                        x++
                        t += dxt
                        dxt += d2xt
                        rectX1.ix = rectX1.ix - 1
                        rectX1.iwidth = rectX1.iwidth + 2
                        rectX2.ix = rectX2.ix - 1
                        rectX2.iwidth = rectX2.iwidth + 2
                    } else if (t - b2 * x >= yCrit) {
                        y--
                        t += dyt
                        dyt += d2yt
                        rectX1.iheight = rectX1.iheight + 1
                        rectX2.iheight = rectX2.iheight + 1
                        rectX2.iy = rectX2.iy - 1
                    } else {
                        x++
                        y--
                        t += dxt + dyt
                        dxt += d2xt
                        dyt += d2yt
                        // Both bands are filled only while they are still apart, then restarted as
                        // one-row bands just inside them; an empty band, as with an even width at
                        // first, just grows taller.
                        if (rectX1.width > 0 && rectX1.height > 0) {
                            if (rectX1.y + rectX1.height < rectX2.y) {
                                fillRectangle2D(rectX1)
                                fillRectangle2D(rectX2)
                            }
                            rectX1.iy = rectX1.iy + rectX1.height.toInt()
                            rectX1.iheight = 1
                            rectX2.iy = rectX2.iy - 1
                            rectX2.iheight = 1
                        } else {
                            rectX1.iheight = rectX1.iheight + 1
                            rectX2.iheight = rectX2.iheight + 1
                            rectX2.iy = rectX2.iy - 1
                        }
                        rectX1.ix = rectX1.ix - 1
                        rectX1.iwidth = rectX1.iwidth + 2
                        rectX2.ix = rectX2.ix - 1
                        rectX2.iwidth = rectX2.iwidth + 2
                    }
                }
                // The bands are still apart, so one full-width rectangle covers everything from
                // rectX1's top to rectX2's bottom.
                if (rectX1.y < rectX2.y) {
                    rectX1.ix = r.x.toInt()
                    rectX1.iwidth = r.width.toInt()
                    rectX1.iheight = (rectX2.y + rectX2.height - rectX1.y).toInt()
                    fillRectangle2D(rectX1)
                } else {
                    // The bands met, so their shared rows are filled at full width; width 7 and
                    // height 5 end with rows of width 3, 5, 7, 5 and 3.
                    if (x <= a) {
                        rectX1.ix = r.x.toInt()
                        rectX1.iwidth = r.width.toInt()
                        rectX1.iheight = (rectX1.y + rectX1.height - rectX2.y).toInt()
                        rectX1.iy = rectX2.y.toInt()
                        fillRectangle2D(rectX1)
                    }
                }
            } else {
                // Shapes 2 pixels or less in either dimension are filled as their bounding
                // rectangle.
                fillRectangle2D(r)
            }
        }

        // Covers columns x to x + width - 1 on height rows from y, with no clip-rectangle test; x
        // 2.0 and width 3.0 give columns 2, 3 and 4.
        override fun fillRectangle2D(rectangle: Rectangle2D) {
            val ix1 = rectangle.x.toInt()
            val ix2 = (rectangle.x + rectangle.width).toInt() - 1
            for (y in 0 until rectangle.height.toInt()) {
                horizontalLine(ix1, (rectangle.y + y).toInt(), ix2)
            }
        }

        // A null point draws nothing.
        override fun drawPoint(point: Point2D?) {
            if (point != null) {
                val x1 = point.x.toInt()
                val y1 = point.y.toInt()
                lineVisitor.process(x1, y1)
            }
        }

        // Both ends are inclusive, and x1 > x2 visits nothing.
        fun horizontalLine(x1: Int, y1: Int, x2: Int) {
            for (x in x1..x2) {
                lineVisitor.process(x, y1)
            }
        }

        // This graphics has no transform and no path builder, so transforms and path-building
        // calls throw.
        override fun translate(dx: Int, dy: Int) {
            throw UnsupportedOperationException()
        }

        override fun rotate(theta: Double) {
            throw UnsupportedOperationException()
        }

        override fun beginPath() {
            throw UnsupportedOperationException()
        }

        override fun moveTo(x: Double, y: Double) {
            throw UnsupportedOperationException()
        }

        override fun lineTo(x: Double, y: Double) {
            throw UnsupportedOperationException()
        }

        override fun closePath() {
            throw UnsupportedOperationException()
        }

        override fun stroke() {
            throw UnsupportedOperationException()
        }

        override fun fill() {
            throw UnsupportedOperationException()
        }


    }
}
