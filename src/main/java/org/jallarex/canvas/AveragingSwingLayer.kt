/*
 * Turns an IDrawing into an image by having it draw into per-pixel accumulators (a hit count in
 * overlay and summed red, green and blue in rgb) and then writing each pixel's average colour into
 * a packed ARGB image. prepare must run before render shows anything, and it goes through resize,
 * which either reallocates the image and accumulators for a new size or zeroes them for reuse.
 * Pixels nobody drew on are left fully transparent, which is what the optional anti-aliasing pass
 * fills in.
 */
package org.jallarex.canvas

import java.awt.Color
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
import org.jallarex.graphics.IDrawing

/**
 * A Swing canvas layer which renders, for every pixel, the average of the
 * colours accumulated by the drawing into an image.
 *
 * @property iDrawing the object drawing on this layer.
 * @property antialiasing if true, then the rendered image is anti-aliased.
 */
class AveragingSwingLayer(private val iDrawing: IDrawing, private val antialiasing: Boolean) : AbstractAveragingLayer(), SwingLayer {
    private var image: BufferedImage? = null

    override fun prepare(width: Int, height: Int) {
        if (iDrawing.isActive && width > 0 && height > 0) {
            resize(width, height)
            iDrawing.draw(g, null, width.toDouble(), height.toDouble(), org.jallarex.geom.Rectangle(0,0, width, height))
            // This is the raster's own backing array, so writing into it changes the image
            // directly.
            val pixels = (image!!.raster.dataBuffer as DataBufferInt).data
            for (p in 0 until overlay.size) {
                val count = overlay[p]
                if (count > 0) {
                    val c = rgb[p]
                    // Each channel is its sum divided by the hit count, e.g. a red sum of 1.5 over
                    // 3 hits gives 0.5; the asserts expect no sum to exceed its count.
                    val red = c[0] / count
                    val green = c[1] / count
                    val blue = c[2] / count
                    assert(red in 0.0f..1.0f) { "$red, ${c[0]}, $count" }
                    assert(green in 0.0f..1.0f) { "$green, ${c[1]}, $count" }
                    assert(blue in 0.0f..1.0f) { "$blue, ${c[2]}, $count" }
                    val color = Color(red, green, blue)
                    pixels[p] = color.rgb
                } else {
                    // With the alpha mask set up in resize this pixel has alpha 0, i.e. fully
                    // transparent, so the anti-aliasing op treats it as a hole to fill.
                    pixels[p] = 0xffffff
                }
            }
            if (antialiasing) {
                image = createAntiAliasedImage(image)
            }
        }
    }

    fun resize(width: Int, height: Int) {
        // Buffers are rebuilt only when the size changes; at the same size the old ones are zeroed
        // instead.
        if ((this.width != width || this.height != height) && width > 0 && height > 0) {
            // The masks place red, green, blue and alpha to match the DirectColorModel below,
            // whose alpha mask is 0xff000000.
            val masks = intArrayOf(0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000.toInt())
            val m = SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, width, height, masks)
            val raster = Raster.createWritableRaster(m, Point(0, 0))
            val cm = DirectColorModel(32, 0x00ff0000, 0x0000ff00, 0x000000ff, -0x1000000)
            val image = BufferedImage(cm, raster, false, Hashtable<Any, Any>())
            val size = width * height
            val overlay = IntArray(size)
            val rgb = Array(size) { FloatArray(3) }
            this.width = width
            this.height = height
            this.image = image
            this.overlay = overlay
            this.rgb = rgb
            cx1 = 0
            cy1 = 0
            cx2 = width - 1
            cy2 = height - 1
        } else {
            clear()
        }
    }

    override fun render(g: Graphics2D) {
        if (iDrawing.isActive && image!=null) {
            g.drawImage(image, 0,0, null)
        }
    }

    private fun createAntiAliasedImage(img: BufferedImage?): BufferedImage? =
        img?.let { AntiAliasingBufferedImageOp().filter(it, null) }

    fun clear() {
        // overlay and rgb are created together with image in resize, so a null image means there
        // is nothing to clear yet.
        if (image!=null) {
            Arrays.fill(overlay, 0)
            for (c in rgb) {
                c[0] = 0.0f
                c[1] = 0.0f
                c[2] = 0.0f
            }
        }
    }

    companion object {
        private val nAvailableProcessors: Int = (Runtime.getRuntime().availableProcessors()).coerceAtLeast(1)
        private const val MULTITHREADED = false
    }
}
