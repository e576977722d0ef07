/*
 * Counts how often each pixel is touched by drawing calls, keeping hit counts in an int grid
 * instead of colours. The anonymous IGraphics in `g` turns lines, path outlines, points,
 * rectangles, ellipses and filled shapes into increments on `overlay`, indexed as y * width + x.
 * Subclasses must set width, height and the clip bounds, and must assign `overlay`, before
 * anything is drawn through `g`. Lines whose endpoints all lie inside the clip use an unchecked
 * visitor, and the rest use one that drops pixels outside the grid. Filled shapes are flattened
 * and scan-converted one column at a time with bucketed edge lists.
 */
package org.jallarex.canvas

import java.awt.Color
import org.jallarex.geom.PathIterator
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D
import org.jallarex.geom.Shape
import org.jallarex.graphics.AbstractIGraphics
import org.jallarex.graphics.Edge
import org.jallarex.graphics.IGraphics
import org.jallarex.graphics.line.BresenhamLineDrawer
import org.jallarex.graphics.line.LineDrawer

open class AbstractDensityLayer {

  /**
   * One counter per pixel in row-major order; as lateinit it must be assigned before any drawing,
   * and it needs at least width * height entries.
   */
  protected lateinit var overlay: IntArray

  private val safeLineVisitor = SafeLineVisitor()
  /**
   * The unchecked visitor is chosen only when the endpoints lie inside the clip, so it relies on
   * the clip rectangle lying within the grid.
   */
  private val unsafeLineVisitor = UnsafeLineVisitor()

  var width: Int = 0
    protected set
  var height: Int = 0
    protected set

  //Clipping region
  protected var cx1: Int = 0
  /**
   * The clip bounds are inclusive on both sides: every test uses >= cx1 and <= cx2.
   */
  protected var cy1: Int = 0
  protected var cx2: Int = 0
  protected var cy2: Int = 0

  /**
   * Colour, line width and alpha do not affect the counts, and transforms and path building throw.
   */
  protected val g: IGraphics = object: AbstractIGraphics() {

    override fun isThreadSafe(): Boolean = true

    override var lineWidth: Double
      get() = 0.0
      set(lineWidth) {}

    // Counting ignores colour; the colour set is only kept and given back.
    override lateinit var color: Color

    override fun setGlobalAlpha(alpha: Double) {}


    // Coordinates are truncated to Int. Segment types 0 (move), 1 (line) and 4 (close) are
    // handled, close draws nothing, and any other type throws.
    override fun draw(shape: Shape) {
      val pi = shape.getPathIterator()
      val data = FloatArray(6)

      var previousX = 0
      var previousY = 0
      var firstPoint = true

      while (!pi.isDone) {
        when (val segType = pi.currentSegment(data)) {
          0 -> { // move to
            previousX = data[0].toInt()
            previousY = data[1].toInt()
            // After a move the next segment is passed to the line drawer with firstPoint true, and
            // later segments of the same run are passed false.
            firstPoint = true
          }
          1 -> { // line to
            val currentX = data[0].toInt()
            val currentY = data[1].toInt()

            // The bounds check tests the clip, while the fallback visitor tests only the grid, so
            // pixels outside the clip but inside the grid are still counted.
            if (previousX >= cx1 && previousX <= cx2 && previousY >= cy1 && previousY <= cy2 && currentX >= cx1 && currentX <= cx2 &&
                currentY >= cy1 && currentY <= cy2) {
              lineDrawer.drawLine(previousX, previousY, currentX, currentY, width, height, unsafeLineVisitor, firstPoint)
            } else {
              lineDrawer.drawLine(previousX, previousY, currentX, currentY, width, height, safeLineVisitor, firstPoint)
            }
            firstPoint = false
            previousX = currentX
            previousY = currentY
          }
          4 -> { // close
          }
          else -> {
            throw Error("Segmented type ${segType}unsupported")
          }
        }
        pi.next()
      }
    }

    override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int) {
      if (x1 >= cx1 && x1 <= cx2 && y1 >= cy1 && y1 <= cy2 && x2 >= cx1 && x2 <= cx2 && y2 >= cy1 && y2 <= cy2) {
        lineDrawer.drawLine(x1, y1, x2, y2, width, height, unsafeLineVisitor, true)
      } else {
        lineDrawer.drawLine(x1, y1, x2, y2, width, height, safeLineVisitor, true)
      }
    }

    override fun drawLine(x1: Double, y1: Double, x2: Double, y2: Double) {
      drawLine(x1.toInt(), y1.toInt(), x2.toInt(), y2.toInt())
    }

    // No bounds check, so callers must pass coordinates inside the grid.
    private fun plot(x: Int, y: Int) {
      val i = y * width + x
      overlay[i] = overlay[i] + 1
    }

    // The end x2 is exclusive here, while plotV includes y2.
    private fun plotH(x1: Int, y: Int, x2: Int) {
      for (x in x1 until x2) {
        plot(x, y)
      }
    }

    private fun plotHClipped(x1: Int, y: Int, x2: Int) {
      if (x1 > cx2 || x2 < cx1) return
      plotH(if (x1 < cx1) cx1 else x1, y, if (x2 > cx2) cx2 else x2)
    }

    private fun plotVHClipped(x1: Int, y: Int, x2: Int) {
      if (y < cy1 || y > cy2 || x1 > cx2 || x2 < cx1) return
      plotH(if (x1 < cx1) cx1 else x1, y, if (x2 > cx2) cx2 else x2)
    }

    private fun plotV(y1: Int, x: Int, y2: Int) {
      for (y in y1..y2) {
        plot(x, y)
      }
    }

    // Only the row range is clamped to the clip; fill keeps the column x inside the clip by
    // limiting its scan range.
    private fun plotVClipped(y1: Int, x: Int, y2: Int) {
      if (y1 > cy2 || y2 < cy1) return
      var ty1 = y1
      var ty2 = y2
      if (ty1 < cy1) ty1 = cy1
      if (ty2 > cy2) ty2 = cy2
      for (y in ty1..ty2) {
        plot(x, y)
      }
    }

    // Example: bounds x = 10.7 and width 5 give x1 = 10 and x2 = (10 + 5 - 1).toInt() = 14. Each
    // pass of the outer loop collects and fills one closed loop of points.
    override fun fill(s: Shape) {
      val b = s.bounds2D
      val x1 = b.x.toInt()
      val y1 = b.y.toInt()
      val x2 = (x1 + b.width - 1).toInt()
      val y2 = (y1 + b.height - 1).toInt()

      // The bounds of the polygon must intersect with the clipping area
      // in order for any part of the polygon to be visible.
      if (x1 > cx2 || y1 > cy2 || x2 < cx1 || y2 < cy1) return

      val i: PathIterator = s.getFlattenPathIterator(flatness)
      while (!i.isDone) {
        // Starts with room for 100 points and doubles when fewer than two are free, the most that
        // one segment adds.
        var x = IntArray(100)
        var y = IntArray(100)
        var count = 0
        var closeX = 0
        var closeY = 0
        val coords = FloatArray(6)
        // Starts true so that the first move does not add a closing point for a loop that never
        // began.
        var didClose = true

        // Collect the points of one sub-path
        while (!i.isDone) {
          when (val segment: Int = i.currentSegment(coords)) {
            0 -> { // move to
              // A move while a loop is still open first appends that loop's start point, and the
              // new points go into the same arrays.
              if (!didClose) {
                x[count] = closeX
                y[count++] = closeY
              }
              closeX = coords[0].toInt()
              x[count] = closeX
              closeY = coords[1].toInt()
              y[count] = closeY
              count++
              didClose = false
            }
            1 -> { // line to
              x[count] = coords[0].toInt()
              y[count] = coords[1].toInt()
              count++
              didClose = false
            }
            4 -> { // close
              x[count] = closeX
              y[count] = closeY
              count++
              didClose = true
            }
            else -> {
              println("Unsupported type $segment")
            }
          }
          if (count >= x.size - 1) {
            x = x.copyOf(x.size * 2)
            y = y.copyOf(y.size * 2)
          }
          if (!didClose) {
            i.next()
          } else {
            // After a close, the loop is filled on its own, and the next pass starts with fresh
            // arrays.
            if (!i.isDone)
              i.next()
            break
          }
        }

        // A path that ends without a close gets its start point appended so the polygon is closed.
        if (!didClose) {
          x[count] = closeX
          y[count] = closeY
          count++
        }
        // One list head per scan index, made fresh for each loop. The size is the larger of height
        // and width so that the column indices used by the vertical scan fit.
        val edges: Array<Edge> = Array(maxOf(height, width)) { Edge() }

        if (count > 2) {
          // Columns are limited to where the shape's bounds overlap the clip.
          scanFillVertical(edges, x, y, count, maxOf(b.x.toInt(), cx1), minOf((b.x + b.width - 1).toInt(), cx2))
        }
      }
    }

    /**
     * Render a non-convex polygon with scan line algorithm horizontally (scans line y)
     */
    protected fun scanFillHorizontal(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int, miny: Int, maxy: Int) {
      // `active` is a sentinel head whose next field starts the list of edges crossing the current
      // scan line, sorted by intersect.
      val active = Edge()
      buildEdgeListHorizontal(edges, x, y, cnt)

      for (scan in miny..maxy) {
        buildActiveList(edges, scan, active)
        plotHClipped(scan, active)

        updateActiveList(scan, active)
        resortActiveList(active)

        // insertEdge relinks each moved edge, so the bucket head still points into the active list
        // and is cleared here.
        edges[scan].next = null
      }
    }

    /**
     * Render a non-convex polygon with scan line algorithm vertically (scans line x)
     */
    fun scanFillVertical(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int, minx: Int, maxx: Int) {
      val active = Edge()
      buildEdgeListVertical(edges, x, y, cnt)

      for (scan in minx..maxx) {
        buildActiveList(edges, scan, active)
        plotVClipped(scan, active)

        updateActiveList(scan, active)
        resortActiveList(active)

        edges[scan].next = null
      }
    }

    // Sorted insert by ascending intersect, with ties placed after existing equal entries. Setting
    // p to null ends the search at q.
    fun insertEdge(list: Edge, edge: Edge) {
      var q = list
      var p = q.next

      while (p != null) {
        if (edge.intersect < p.intersect) {
          p = null
        } else {
          q = p
          p = p.next
        }
      }
      edge.next = q.next
      q.next = edge
    }

    fun buildEdgeListHorizontal(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int) {
      var yPrev = y[cnt - 2]
      var v1 = cnt - 1

      while (v1 >= 1) {
        yPrev = y[v1 - 1]
        if (yPrev != y[v1]) break
        v1--
      }

      for (i in 0 until cnt) {
        val v2 = i
        if (y[v1] != y[v2]) {
          val edge = Edge()
          if (y[v1] < y[v2]) {
            makeEdgeRecHorizontal(edges, v1, v2, yNext(i, x, y, cnt), edge, x, y)
          } else {
            makeEdgeRecHorizontal(edges, v2, v1, yPrev, edge, x, y)
          }
          yPrev = y[v1]
        }
        v1 = v2
      }
    }

    // Walks back from the last vertex to one whose x differs from its predecessor and takes that
    // predecessor's x as xPrev. Each vertex pair (v1, v2), wrapping from last to first, then
    // becomes an edge with its lower x passed first. Pairs with equal x are skipped and do not
    // update xPrev.
    fun buildEdgeListVertical(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int) {
      var xPrev = x[cnt - 2]
      var v1 = cnt - 1

      while (v1 >= 1) {
        xPrev = x[v1 - 1]
        if (xPrev != x[v1]) break
        v1--
      }

      for (i in 0 until cnt) {
        val v2 = i
        if (x[v1] != x[v2]) {
          val edge = Edge()
          if (x[v1] < x[v2]) {
            makeEdgeRecVertical(edges, v1, v2, xNext(i, x, y, cnt), edge, x, y)
          } else {
            makeEdgeRecVertical(edges, v2, v1, xPrev, edge, x, y)
          }
          xPrev = x[v1]
        }
        v1 = v2
      }
    }

    // Returns the y of the nearest following vertex, with wraparound, whose y differs from vertex
    // k.
    fun yNext(k: Int, x: IntArray?, y: IntArray, cnt: Int): Int {
      var j: Int = if (k + 1 >= cnt) 0 else k + 1
      while (y[k] == y[j]) {
        j = if (j + 1 >= cnt) 0 else j + 1
      }
      return y[j]
    }

    fun xNext(k: Int, x: IntArray, y: IntArray?, cnt: Int): Int {
      var j: Int = if (k + 1 >= cnt) 0 else k + 1
      while (x[k] == x[j]) {
        j = if (j + 1 >= cnt) 0 else j + 1
      }
      return x[j]
    }

    fun makeEdgeRecHorizontal(edges: Array<Edge>, lower: Int, upper: Int, yComp: Int, edge: Edge, x: IntArray, y: IntArray) {
      edge.dPerScan = (x[upper] - x[lower]).toFloat() / (y[upper] - y[lower])
      edge.intersect = x[lower].toFloat()

      if (y[lower] < cy1) {
        edge.intersect += edge.dPerScan * (cy1 - y[lower])
      }

      if (y[upper] < yComp) {
        edge.upper = y[upper] - 1
      } else {
        edge.upper = y[upper]
      }

      if (y[lower] > cy2 || edge.upper < cy1) return

      insertEdge(edges[maxOf(cy1, y[lower])], edge)
    }

    fun makeEdgeRecVertical(edges: Array<Edge>, lower: Int, upper: Int, xComp: Int, edge: Edge, x: IntArray, y: IntArray) {
      // dPerScan is the change in y per column. Example: lower (2, 10) and upper (6, 18) give 2.0;
      // with cx1 = 4, intersect moves from 10 to 14, and the edge goes into bucket 4.
      edge.dPerScan = (y[upper] - y[lower]).toFloat() / (x[upper] - x[lower])
      edge.intersect = y[lower].toFloat()

      if (x[lower] < cx1) {
        edge.intersect += edge.dPerScan * (cx1 - x[lower])
      }

      // When the neighbouring vertex lies further right, the chain keeps rising in x, so this edge
      // stops one column early and that column belongs to the next edge alone. Example: x going 0,
      // 4, 8 gives upper = 3.
      if (x[upper] < xComp) {
        edge.upper = x[upper] - 1
      } else {
        edge.upper = x[upper]
      }

      // Edges that start right of the clip or end left of it are never inserted.
      if (x[lower] > cx2 || edge.upper < cx1) return

      insertEdge(edges[maxOf(cx1, x[lower])], edge)
    }

    // Moves every edge starting at this scan into the active list; the next link is saved first
    // because insertEdge overwrites it.
    fun buildActiveList(edges: Array<Edge>, scan: Int, active: Edge?) {
      var p = edges[scan].next
      var q: Edge?

      while (p != null) {
        q = p.next
        insertEdge(active!!, p)
        p = q
      }
    }

    /**
     * Render horizontal active list
     */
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

    /**
     * Render vertical active list
     */
    fun plotVClipped(scan: Int, active: Edge) {
      // Consecutive active edges pair into spans (even-odd). Example: intersects 2.4 and 7.9 give
      // y1 = 2 and y2 = 7, so rows 2 to 7 are plotted. An odd number of edges makes p1.next!!
      // throw.
      var p1 = active.next
      while (p1 != null) {
        val p2 = p1.next!!
        val y1 = (p1.intersect + 0.5f).toInt()
        val y2 = p2.intersect.toInt()
        plotVClipped(y1, scan, y2)
        p1 = p2.next
      }
    }

    // Removes edges whose last column is this scan and moves the rest on by their slope to the
    // next scan. The list is then re-sorted because spans can cross.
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

    // Applies the same removal to a bucket list, without moving the intersects.
    protected fun prepareEdgeList(edges: Array<Edge>, scan: Int) {
      var q: Edge = edges[scan]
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

    fun deleteAfter(q: Edge) {
      val p = q.next!!
      q.next = p.next
    }

    // Detaches the whole list and reinserts each edge, which amounts to an insertion sort.
    fun resortActiveList(active: Edge) {
      var p = active.next
      active.next = null

      while (p != null) {
        val q = p.next
        insertEdge(active, p)
        p = q
      }
    }

    // Null points are ignored, and the truncated point is checked against the grid only.
    override fun drawPoint(point: Point2D?) {
      if (point != null) {
        safeLineVisitor.process(point.x.toInt(), point.y.toInt())
      }
    }

    //Render oval
    override fun fillCircle(r: Rectangle2D) {
      // Shapes 2 pixels or less in either dimension are filled as a rectangle.
      if (r.width <= 2 || r.height <= 2) return fillRectangle2D(r)

      val a = (r.width / 2).toInt()
      val b = (r.height / 2).toInt()

      var x = 0
      var y = b

      val a2 = (a * a).toLong()
      val b2 = (b * b).toLong()

      val xcrit = 3 * a2 / 4 + 1
      val ycrit = 3 * b2 / 4 + 1

      // t is the ellipse error term, dxt and dyt are its changes for one step in x or y, and d2xt
      // and d2yt are how much those changes grow each step.
      var t = b2 + a2 - 2 * a2 * b
      var dxt = b2 * (3 + x + x)
      var dyt = a2 * (3 - y - y)
      val d2xt = b2 + b2
      val d2yt = a2 + a2

      // r1 is a band at the top and r2 a mirrored band at the bottom. An odd width starts them 1
      // pixel wide at the centre; example: width 7 gives a = 3 and a 1-wide band at r.x + 3 that
      // grows by 2 for each x step.
      val r1 = Rectangle(r.x.toInt() + a, r.y.toInt(), r.width.toInt() and 1, 1)
      val r2 = Rectangle(r.x.toInt() + a, (r.y + r.height).toInt() - 1, r.width.toInt() and 1, 1)

      while (y > 0) {
        if (t + a2 * y < xcrit) { // e(x+1)
          x++
          t += dxt
          dxt += d2xt
          r1.ix--
          r1.iwidth += 2
          r2.ix--
          r2.iwidth += 2
        } else if (t - b2 * x >= ycrit) { // e(x+1/2,y-1)
          y--
          t += dyt
          dyt += d2yt
          r1.iheight++
          r2.iheight++
          r2.iy--
        } else { // e(x+1,y-1/2)
          x++
          y--
          t += dxt + dyt
          dxt += d2xt
          dyt += d2yt
          // On a diagonal step the bands built so far are filled, provided they have not met, and
          // new one-row bands start just inside them.
          if (r1.width > 0 && r1.height > 0) {
            if (r1.y + r1.height < r2.y) {
              fillRectangle2D(r1)
              fillRectangle2D(r2)
            }
            r1.iy += r1.height.toInt()
            r1.iheight = 1
            r2.iy--
            r2.iheight = 1
          } else {
            r1.iheight++
            r2.iheight++
            r2.iy--
          }
          r1.ix--
          r1.iwidth += 2
          r2.ix--
          r2.iwidth += 2
        }
      }
      // Once y reaches 0, the remaining middle area is filled at full width: the gap between the
      // bands if they are still apart, or their overlap if they have crossed and x has not passed
      // a.
      if (r1.y < r2.y) {
        r1.ix = r.x.toInt()
        r1.iwidth = r.width.toInt()
        r1.iheight = (r2.y + r2.height - r1.y).toInt()
        fillRectangle2D(r1)
      } else if (x <= a) {
        r1.ix = r.x.toInt()
        r1.iwidth = r.width.toInt()
        r1.iheight = (r1.y + r1.height - r2.y).toInt()
        r1.iy = r2.y.toInt()
        fillRectangle2D(r1)
      }
    }

    // Both x1 and x2 are inclusive. Rows outside the clip are skipped, but columns are not clamped
    // to the clip; the fallback visitor only drops pixels outside the grid.
    fun horizontalLine(x1: Int, y: Int, x2: Int) {
      if (y >= cy1 && y <= cy2) {
        if (x1 >= cx1 && x1 <= cx2 && x2 >= cx1 && x2 <= cx2) {
          for (x in x1..x2) unsafeLineVisitor.process(x, y)
        } else {
          for (x in x1..x2) safeLineVisitor.process(x, y)
        }
      }
    }

    // The right edge x + width is exclusive. Example: x 2 and width 3 cover columns 2 to 4 on rows
    // y to y + height - 1.
    override fun fillRectangle2D(rectangle: Rectangle2D) {
      val x1 = rectangle.x
      val y1 = rectangle.y
      val x2 = rectangle.x + rectangle.width

      for (y in 0 until rectangle.height.toInt()) {
        horizontalLine(x1.toInt(), (y + y1).toInt(), x2.toInt() - 1)
      }
    }

    override fun fillRectangle(x: Int, y: Int, width: Int, height: Int) {
      val x2 = x + width - 1

      for (h in 0 until height) {
        horizontalLine(x, y + h, x2)
      }
    }

    // This counting target has no transforms and no path building, so these calls throw.
    override fun translate(x: Int, y: Int) {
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

  /**
   * Drops pixels outside 0 <= x < width and 0 <= y < height and counts the rest.
   */
  private inner class SafeLineVisitor: LineDrawer.LineVisitor {
    override fun process(x: Int, y: Int) {
      if (x >= 0 && y >= 0 && x < width && y < height) {
        val i = y * width + x
        overlay[i] = overlay[i] + 1
      }
    }
  }

  private inner class UnsafeLineVisitor: LineDrawer.LineVisitor {
    override fun process(x: Int, y: Int) {
      val i = y * width + x
      overlay[i] = overlay[i] + 1
    }
  }

  companion object {
    /**
     * The line drawer is a single instance in the companion, shared by every layer.
     */
    private val lineDrawer: LineDrawer = BresenhamLineDrawer()

    /**
     * Tolerance passed to getFlattenPathIterator when fill flattens a shape.
     */
    private const val flatness = 0.33333
  }
}
