/*
 * Turns an integer density grid into a colored Swing image. prepare sizes the buffers, draws the
 * drawing at full size through g, then colors each overlay cell by passing its count through the
 * pressure curve onto the palette and writing the packed pixel. The overlay and the image share
 * one row-major layout of width times height cells, so index j addresses the same cell in both.
 * render only copies the finished image, so prepare has to run before it for new content to show.
 */
package org.jallarex.canvas

import java.awt.Graphics2D
import java.awt.Point
import java.awt.image.BufferedImage
import java.awt.image.DataBuffer
import java.awt.image.DataBufferInt
import java.awt.image.DirectColorModel
import java.awt.image.Raster
import java.awt.image.SinglePixelPackedSampleModel
import java.util.Arrays
import java.util.Hashtable

import org.jallarex.geom.Rectangle
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.pressure.Pressure

class DensitySwingLayer(private val iDrawing: IDrawing,
                        width: Int,
                        height: Int,
                        private val antialiasing: Boolean,
                        private val pressure: Pressure,
                        private val palette: PaletteProvider) : AbstractDensityLayer(), SwingLayer {
    private var image: BufferedImage? = null

    init {
        resize(width, height)
    }

    override fun prepare(width: Int, height: Int) {
        resize(width, height)

        if (iDrawing.isActive && width > 0 && height > 0) {
            iDrawing.draw(g, null, width.toDouble(), height.toDouble(), Rectangle(0, 0, width, height))
            // Counts are ints and only cells above zero are colored, so min is the transformed
            // value of the smallest count, 1, and max1 is that of the largest count; together they
            // bound the transformed range mapped to the colors.
            val max: Int = computeMax()
            val min = pressure.transform(1.0)
            val max1 = pressure.transform(max.toDouble())

            // Writing into this backing int array changes the image pixels directly; the cast
            // relies on the int-packed raster that resize builds.
            val pixels = (image!!.raster.dataBuffer as DataBufferInt).data
            val range = max1 - min
            var i = 0

            // Map each density value through the pressure curve onto the palette; empty cells become white
            while (i < overlay.size) {
                val j = i++
                val value = overlay[j]
                if (value > 0) {
                    val transformed = pressure.transform(value.toDouble())
                    // The palette index scales the transformed value's distance from min by
                    // colorCount - 1 over the transformed range. Example: min 1.0, range 4.0,
                    // transformed value 3.0, 11 colors gives index 5. A zero range gives NaN,
                    // which toInt turns into index 0.
                    val index = ((transformed - min) * (palette.palette.colorCount - 1) / range).toInt()
                    pixels[j] = palette.palette.getColorAt(index).rgb
                } else {
                    // 0xffffff is white in RGB with the alpha byte zero, which the color model set
                    // up in resize reads as fully transparent.
                    pixels[j] = 0xffffff
                }
            }
        }

        if (antialiasing) {
            // The filtered copy replaces the image, so render shows the smoothed version.
            image = createAntiAliasedImage(image)
        }
    }

    fun resize(width: Int, height: Int) {
        // The same size, or a width or height of zero or less, keeps the current buffers and only
        // zeroes the counts; any other size allocates new arrays, which start zeroed.
        if ((this.width == width && this.height == height) || width <= 0 || height <= 0) {
            clear()
        } else {
            // These masks pack each pixel as red, green and blue in the low three bytes and alpha
            // in the top byte, matching the DirectColorModel below.
            val bandMasks = intArrayOf(0xff0000, 0xff00, 0xff, 0xff000000.toInt())
            val raster = Raster.createWritableRaster(
                    SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, width, height, bandMasks), Point(0, 0))
            val image = BufferedImage(DirectColorModel(32, 0xff0000, 0xff00, 0xff, 0xff000000.toInt()), raster, false, Hashtable<Any, Any>())

            val overlay = IntArray(width * height)

            this.width = width
            this.height = height
            this.image = image
            this.overlay = overlay
            // The bounds cover the whole grid, from (0, 0) to (width - 1, height - 1).
            this.cx1 = 0
            this.cy1 = 0
            this.cx2 = width - 1
            this.cy2 = height - 1
        }
    }

    override fun render(g: Graphics2D) {
        // Nothing is drawn while the drawing is inactive or before an image exists.
        if (iDrawing.isActive && image != null) {
            g.drawImage(image, 0, 0, null)
        }
    }

    private fun createAntiAliasedImage(img: BufferedImage?): BufferedImage? =
        img?.let { AntiAliasingBufferedImageOp().filter(it, null) }

    fun clear() {
        // Only the counts are zeroed; the image keeps its last pixels until the next prepare
        // rewrites them.
        if (image != null) {
            Arrays.fill(overlay, 0)
        }
    }

    /**
     * Returns 0 when every cell is empty or the overlay has no cells.
     */
    fun computeMax(): Int {
        var max = 0
        for (i in overlay.indices) {
            val value = overlay[i]
            if (value > max) {
                max = value
            }
        }
        return max
    }

    companion object {
        private const val MULTITHREADED = false
    }
}
