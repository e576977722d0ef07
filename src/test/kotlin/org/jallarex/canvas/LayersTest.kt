/*
 * Tests the Swing layers by rendering small drawings into ARGB images and comparing the pixels. A
 * density layer with an identity pressure and a three-colour palette, whose red channels are 0, 1
 * and 2, lets each pixel be read back as a palette index. Helper shapes build polygons and raw
 * segment paths for the scan-fill cases. Further tests cover the Bresenham drawer, the averaging
 * layer, the anti-aliasing image op and the direct layer.
 */
package org.jallarex.canvas

import java.awt.Color
import java.awt.image.BufferedImage
import java.awt.image.BufferedImageOp
import org.jallarex.geom.PathIterator
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D
import org.jallarex.geom.Shape
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IGraphics
import org.jallarex.graphics.line.BresenhamLineDrawer
import org.jallarex.graphics.line.LineDrawer
import org.jallarex.graphics.pressure.Pressure
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LayersTest {
    /**
     * Wraps a lambda as a drawing that is always active; width, height, clip and the second
     * argument are ignored.
     */
    class Drawing(private val body: IGraphics.() -> Unit) : IDrawing {
        override val isActive = true

        override fun draw(g: IGraphics, second: Any?, width: Double, height: Double, clip: Rectangle) = g.body()
    }

    class Colors(private vararg val colors: Color) : PaletteProvider, Palette {
        override val palette: Palette = this
        override val colorCount = colors.size

        override fun getColorAt(index: Int) = colors[index]

        /**
         * Truncates the scaled fraction. With three colours, fraction 0.4 gives index 0 and 0.5
         * gives index 1, and only 1.0 reaches the last colour.
         */
        override fun getColor(fraction: Double) = colors[(fraction * (colors.size - 1)).toInt()]
    }

    object Identity : Pressure {
        /**
         * Leaves counts unchanged, so palette positions follow the raw counts.
         */
        override fun transform(value: Double) = value
    }

    /** A closed polygon through the given points. */
    class Polygon(vararg val points: Int) : Shape {
        override val bounds2D: Rectangle2D
            get() {
                // The points alternate x and y, so even positions hold x values and odd positions
                // hold y values.
                val xs = points.filterIndexed { i, _ -> i % 2 == 0 }
                val ys = points.filterIndexed { i, _ -> i % 2 == 1 }
                return Rectangle2D(xs.min().toDouble(), ys.min().toDouble(), (xs.max() - xs.min()).toDouble(), (ys.max() - ys.min()).toDouble())
            }

        override fun getPathIterator(): PathIterator = object : PathIterator {
            var index = 0
            // n points give n + 1 segments: a move and then lines through the points, followed by
            // a close at index n.
            override val isDone get() = index > points.size / 2

            override fun currentSegment(coords: FloatArray): Int {
                if (index == points.size / 2) return 4
                coords[0] = points[2 * index].toFloat()
                coords[1] = points[2 * index + 1].toFloat()
                return if (index == 0) 0 else 1
            }

            override fun next() {
                index++
            }
        }

        override fun getFlattenPathIterator(flatness: Double) = getPathIterator()
    }

    /** Segments as (type, x, y) triples, in the codes of [PathIterator]; the bounds cover the points. */
    class Path(private vararg val segments: Int) : Shape {
        override val bounds2D: Rectangle2D
            get() = Polygon(*segments.filterIndexed { i, _ -> i % 3 != 0 }.toIntArray()).bounds2D

        override fun getPathIterator(): PathIterator = object : PathIterator {
            var index = 0
            // Each segment takes three values, so the index advances by 3 and the walk stops at
            // the end of the array.
            override val isDone get() = index >= segments.size

            override fun currentSegment(coords: FloatArray): Int {
                coords[0] = segments[index + 1].toFloat()
                coords[1] = segments[index + 2].toFloat()
                return segments[index]
            }

            override fun next() {
                index += 3
            }
        }

        override fun getFlattenPathIterator(flatness: Double) = getPathIterator()
    }

    private fun render(layer: SwingLayer, width: Int, height: Int): BufferedImage {
        // prepare has to come before render. The new image starts fully transparent, so pixels the
        // layer does not touch read 0.
        layer.prepare(width, height)
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val g = image.createGraphics()
        layer.render(g)
        g.dispose()
        return image
    }

    /** Each pixel of a density layer as its palette index, which is its red ('.' where nothing was counted). */
    private fun indices(width: Int, height: Int, body: IGraphics.() -> Unit): List<String> {
        // The palette's red channels are 0, 1 and 2, so a pixel's red value is its palette index.
        val image = render(DensitySwingLayer(Drawing(body), width, height, false, Identity, Colors(Color(0, 0, 9), Color(1, 0, 9), Color(2, 0, 9))), width, height)
        return (0 until height).map { y ->
            (0 until width).joinToString("") { x ->
                val argb = image.getRGB(x, y)
                // Alpha 0 means the layer left the pixel untouched; otherwise the red byte is
                // printed.
                if (argb ushr 24 == 0) "." else "${argb shr 16 and 0xff}"
            }
        }
    }

    @Test
    fun densityLayerMapsCountsOntoThePalette() {
        val rows = indices(8, 8) {
            color = Color.RED
            assertEquals(Color.RED, color)
            drawLine(0, 0, 5, 0)
            fillRectangle(2, 0, 2, 2)
            drawPoint(Point2D(3.0, 0.0))
            fillCircle(Rectangle(3, 3, 5, 5))
            draw(Rectangle(0, 4, 2, 3))
            fill(Polygon(0, 2, 2, 2, 0, 3))
        }
        // Counts of 1, 2 and 3 read as indices 0, 1 and 2. On row 0 the line alone gives 0, the
        // rectangle joins the line at column 2, and the point adds a third count at column 3. The
        // rectangle outline ends where it starts, so (0, 4) reads 1.
        assertEquals(listOf(
            "001200..",
            "..00....",
            "00......",
            "0...000.",
            "10000000",
            "0.000000",
            "0.000000",
            "000.000."), rows)
    }

    @Test
    fun equalCountsTakeTheFirstColour() {
        // A lone pixel is both the lowest and the highest count, and it takes index 0.
        assertEquals(listOf("...", ".0.", "..."), indices(3, 3) { drawPoint(Point2D(1.0, 1.0)) })
    }

    @Test
    fun polygonScanFillCountsEachPixelOnceAndLeavesTheNotch() {
        val rows = indices(12, 12) { fill(Polygon(1, 1, 10, 1, 10, 10, 6, 10, 6, 4, 4, 4, 4, 10, 1, 10)) }
        // Every filled cell reads 0, so pixels on shared edges are counted once. Columns 4 and 5
        // stay empty under the notch from row 5 down.
        assertEquals(listOf(
            "............",
            ".000000000..",
            ".000000000..",
            ".000000000..",
            ".000000000..",
            ".000..0000..",
            ".000..0000..",
            ".000..0000..",
            ".000..0000..",
            ".000..0000..",
            ".000..0000..",
            "............"), rows)
    }

    @Test
    fun fillGrowsItsVertexListWhenAMoveToClosesAnOpenSubpath() {
        // An open subpath of 99 vertices, all (2, 2), then a move-to that adds two more.
        val path = Path(*intArrayOf(0, 2, 2) + IntArray(98 * 3) { if (it % 3 == 0) 1 else 2 } + intArrayOf(0, 2, 2, 1, 6, 2, 1, 6, 6, 1, 2, 6, 4, 0, 0))
        // This square covers the same four corners that the path's second subpath encloses.
        val square = Polygon(2, 2, 6, 2, 6, 6, 2, 6)
        // The degenerate first subpath must add nothing, both in the density layer here and in the
        // averaging layer below.
        assertEquals(indices(8, 8) { fill(square) }, indices(8, 8) { fill(path) })
        // Reads all 64 pixels of the 8 by 8 image, row by row, into a list.
        val averaged = { shape: Shape -> render(AveragingSwingLayer(Drawing { fill(shape) }, false), 8, 8).getRGB(0, 0, 8, 8, null, 0, 8).toList() }
        assertEquals(averaged(square), averaged(path))
    }

    @Test
    fun circleFillIsSymmetricAndCountsEachPixelOnce() {
        // The rows mirror each other top to bottom, as do the columns, and no cell is above 0, so
        // the scan lines of the two halves do not overlap.
        assertEquals(listOf(
            "...000...",
            ".0000000.",
            ".0000000.",
            "000000000",
            "000000000",
            "000000000",
            ".0000000.",
            ".0000000.",
            "...000..."), indices(9, 9) { fillCircle(Rectangle(0, 0, 9, 9)) })
    }

    @Test
    fun drawingIsClippedAtTheLayerEdges() {
        // Each shape reaches past the 8 by 8 area, and only the parts inside it are counted.
        val rows = indices(8, 8) {
            fillCircle(Rectangle(-4, -4, 9, 9))
            fill(Rectangle(5, 5, 5, 5))
            drawLine(-3, 7, 20, 7)
        }
        // Row 7 reads 2 where the clipped line crosses the clipped square, the highest count here,
        // and 0 elsewhere, so a count of one takes the first colour.
        assertEquals(listOf(
            "00000...",
            "00000...",
            "0000....",
            "0000....",
            "00......",
            ".....000",
            ".....000",
            "00000222"), rows)
    }

    @Test
    fun lineIncludesBothEndsUnlessFirstIsFalse() {
        val visited = ArrayList<Pair<Int, Int>>()
        val visitor = object : LineDrawer.LineVisitor {
            override fun process(x: Int, y: Int) {
                visited.add(x to y)
            }
        }
        BresenhamLineDrawer().drawLine(0, 0, 3, 1, 10, 10, visitor, true)
        // Going from (0,0) to (3,1) includes both ends, and y steps once, on the way to x = 2.
        assertEquals(listOf(0 to 0, 1 to 0, 2 to 1, 3 to 1), visited)
        visited.clear()
        // With first false, (3,1) is skipped. The walk still visits y = -1, outside the 10 by 10
        // area.
        BresenhamLineDrawer().drawLine(3, 1, 3, -1, 10, 10, visitor, false)
        assertEquals(listOf(3 to 0, 3 to -1), visited)
    }

    @Test
    fun averagingLayerAveragesThePlottedColours() {
        val drawing = Drawing {
            color = Color.RED
            drawPoint(Point2D(1.0, 1.0))
            color = Color.BLUE
            drawPoint(Point2D(1.0, 1.0))
            color = Color.GREEN
            drawLine(0.0, 3.0, 3.0, 3.0)
            fillRectangle(0, 0, 1, 1)
        }
        val image = render(AveragingSwingLayer(drawing, false), 4, 4)
        // Red and blue plotted on the same pixel average to 128, 0, 128.
        assertEquals(Color(128, 0, 128).rgb, image.getRGB(1, 1))
        assertEquals(Color.GREEN.rgb, image.getRGB(3, 3))
        assertEquals(Color.GREEN.rgb, image.getRGB(0, 0))
        // A pixel that nothing touched stays fully transparent.
        assertEquals(0, image.getRGB(2, 2))

        val smoothed = render(AveragingSwingLayer(drawing, true), 4, 4)
        // With smoothing, the empty pixel (0, 1) next to painted pixels gets alpha 0x7f, while (2,
        // 0) stays empty.
        assertEquals(0x7f, smoothed.getRGB(0, 1) ushr 24)
        assertEquals(0, smoothed.getRGB(2, 0))
    }

    @Test
    fun antiAliasingFillsTransparentPixelsBetweenOpaqueOnes() {
        val red = Color.RED.rgb
        val blue = Color.BLUE.rgb
        // An int-packed raster layout and a byte-interleaved one must give the same result.
        for (type in listOf(BufferedImage.TYPE_INT_ARGB, BufferedImage.TYPE_4BYTE_ABGR)) {
            val source = BufferedImage(3, 3, type)
            source.setRGB(0, 0, 3, 3, intArrayOf(0, red, 0, blue, 0, red, 0, blue, 0), 0, 3)
            val result = AntiAliasingBufferedImageOp().filter(source, null)
            // Each transparent cell becomes the mean of its opaque neighbours at alpha 0x7f. The
            // top-left corner sees red and blue and turns 0x7f800080, the top-right corner sees
            // only red, and the bottom-left corner only blue.
            assertEquals(listOf(0x7f800080, red, 0x7fff0000, blue, 0x7f800080, red, 0x7f0000ff, blue, 0x7f800080),
                result.getRGB(0, 0, 3, 3, null, 0, 3).toList())
        }
        val line = BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB)
        line.setRGB(0, 0, red)
        // A transparent pixel with a single opaque neighbour stays transparent.
        assertEquals(listOf(red, 0, 0), AntiAliasingBufferedImageOp().filter(line, null).getRGB(0, 0, 3, 1, null, 0, 3).toList())

        // Without a colour model or a destination point, the op takes the source's or a new one.
        val identity = object : AbstractBufferedImageOp() {
            override fun filter(src: BufferedImage, dst: BufferedImage?) = src
        }
        for (op in listOf<BufferedImageOp>(AntiAliasingBufferedImageOp(), identity)) {
            assertEquals(line.colorModel, op.createCompatibleDestImage(line, null).colorModel)
            assertEquals(java.awt.geom.Point2D.Double(1.0, 2.0), op.getPoint2D(java.awt.geom.Point2D.Double(1.0, 2.0), null))
        }
    }

    @Test
    fun directLayerPaintsInItsColourOrThePaletteEnd() {
        val drawing = Drawing {
            drawLine(0, 1, 9, 1)
            fillRectangle(2, 4, 4, 4)
        }
        val image = render(DirectSwingLayer(drawing, Color.RED), 10, 10)
        // Covered pixels take the layer's fixed colour at full opacity. Pixel (8, 8) lies outside
        // both shapes and stays 0.
        assertEquals(Color.RED.rgb, image.getRGB(3, 5))
        assertEquals(0xff0000, image.getRGB(5, 1) and 0xffffff)
        assertEquals(0, image.getRGB(8, 8))

        for ((start, end) in listOf(Color(64, 0, 0) to Color(255, 0, 255), Color(191, 0, 0) to Color(0, 255, 0))) {
            val painted = BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB)
            val g = painted.createGraphics()
            // The static draw with a palette is called directly on the image's graphics, with no
            // prepare step.
            DirectSwingLayer.draw(g, drawing, 10.0, 10.0, false, Colors(start, end), null, null)
            g.dispose()
            // Both palettes give alpha 64 / 255: 64 / 255 rising, (1 - 191 / 255) / 1 falling.
            assertEquals((64 shl 24) or (end.rgb and 0xffffff), painted.getRGB(3, 5))
        }
    }
}
