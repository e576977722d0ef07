package org.jallarex.canvas

import java.awt.Rectangle
import java.awt.geom.Point2D
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.awt.image.Kernel

/**
 * A filter which fills fully transparent pixels with the kernel-weighted
 * average of their non-transparent neighbours.
 */
internal class AntiAliasingBufferedImageOp : AbstractBufferedImageOp {
    /**
     * The kernel must be non-null by the time filter runs. The default is a 3x3 cross of weight 1
     * with a zero centre and zero diagonals.
     */
    var kernel: Kernel? = null
    private val transparency: Int
    private val alpha = true
    var edgeAction = CLAMP_EDGES

    /**
     * Construct the filter with the default 3x3 kernel and transparency.
     */
    constructor() : this(1.0f, 0.0f, 0x7f)

    /**
     * Construct the filter with a 3x3 kernel built from the given weights.
     * @param factor       The weight of the horizontal and vertical neighbours.
     * @param diagonal     The weight of the diagonal neighbours.
     * @param transparency The alpha value of the filled pixels.
     */
    private constructor(factor: Float, diagonal: Float, transparency: Int) : this(floatArrayOf(diagonal, factor, diagonal, factor, 0f, factor, diagonal, factor, diagonal), transparency)

    /**
     * Construct the filter with a 3x3 kernel.
     * @param matrix       The 3x3 kernel data.
     * @param transparency The alpha value of the filled pixels.
     */
    private constructor(matrix: FloatArray, transparency: Int) : this(Kernel(3, 3, matrix), transparency)

    private constructor(kernel: Kernel?, transparency: Int) : super() {
        this.kernel = kernel
        this.transparency = transparency
    }

    /**
     * Convolve a source image with the kernel supplied in the constructor.
     * @param src The source image.
     * @param dst   The destination image.
     * @return The filtered image.
     */
    override fun filter(src: BufferedImage, dst: BufferedImage?): BufferedImage {
        var dst = dst
        val width = src.width
        val height = src.height

        if (dst == null) {
            dst = createCompatibleDestImage(src, src.colorModel)
        }
        
        val inPixels = IntArray(width * height)
        val outPixels = IntArray(width * height)
        getRGB(src, 0, 0, width, height, inPixels)
        convolve(kernel, inPixels, outPixels, width, height, alpha, edgeAction, transparency)
        setRGB(dst, 0, 0, width, height, outPixels)

        return dst!!
    }

    override fun createCompatibleDestImage(src: BufferedImage, dstCM: ColorModel?): BufferedImage {
        val dstCM = dstCM ?: src.colorModel
        return BufferedImage(dstCM,
            dstCM.createCompatibleWritableRaster(src.width, src.height),
            dstCM.isAlphaPremultiplied, null)
    }

    override fun getBounds2D(src: BufferedImage): Rectangle2D {
        return Rectangle(0, 0, src.width, src.height)
    }

    override fun getPoint2D(srcPt: Point2D, dstPt: Point2D?): Point2D {
        val dstPt = dstPt ?: Point2D.Double()
        dstPt.setLocation(srcPt.x, srcPt.y)
        return dstPt
    }

    override fun toString(): String {
        return "AntiAliasing..."
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * This value indicates that pixels outside of the edge should be
         * set to zero.
         */
        var ZERO_EDGES = 0

        /**
         * This value indicates that pixels outside of the edge should be
         * set to the nearest edge pixel.
         */
        private const val CLAMP_EDGES = 1

        /**
         * This value indicates that pixels outside of the edge should be
         * wrapped.
         */
        private const val WRAP_EDGES = 2

        private fun clamp(c: Int): Int {
            if (c < 0)
                return 0
            return if (c > 255) 255 else c
        }

        /**
         * Convolve a pixel array with an edge condition.
         * @param kernel    The kernel to convolve with
         * @param inPixels  The input pixels
         * @param outPixels The output pixels
         * @param width     The width of the pixel array
         * @param height    The height of the pixel array
         * @param edgeAction What to do at the edges
         */
        private fun convolve(kernel: Kernel?, inPixels: IntArray, outPixels: IntArray,
                             width: Int, height: Int, alpha: Boolean, edgeAction: Int, transparency: Int) {
            convolveHV(kernel, inPixels, outPixels, width, height, alpha, edgeAction, transparency)
        }

        /**
         * Convolve a pixel array with an edge condition.
         * @param kernel    The kernel to convolve with
         * @param inPixels  The input pixels
         * @param outPixels The output pixels
         * @param width     The width of the pixel array
         * @param height    The height of the pixel array
         * @param edgeAction What to do at the edges
         */
        private fun convolveHV(kernel: Kernel?, inPixels: IntArray, outPixels: IntArray,
                               width: Int, height: Int, alpha: Boolean, edgeAction: Int, transparency: Int) {
            // index must advance exactly once per pixel so it stays equal to y*width + x. Every
            // branch below writes exactly one output pixel.
            var index = 0
            val matrix = kernel!!.getKernelData(null)
            val rows = kernel.height
            val cols = kernel.width
            val rows2 = rows / 2
            val cols2 = cols / 2

            for (y in 0 until height) {
                for (x in 0 until width) {
                    val pixel = inPixels[y*width + x]
                    // Neighbours outside the image, on every side, go through edgeAction.
                    // only fully transparent pixels are filled
                    if (((pixel shr 24) and 0xff) !=0) {
                        outPixels[index++] = pixel
                        continue
                    }

                    var r = 0.0f
                    var g = 0.0f
                    var b = 0.0f
                    var a = 0.0f

                    var count = 0
                    for (row in -rows2 .. rows2) {
                        val iy = y + row
                        val ioffset: Int
                        if (0 <= iy && iy < height) {
                            ioffset = iy*width
                        } else {
                            // With any edgeAction other than CLAMP_EDGES or WRAP_EDGES, such as
                            // ZERO_EDGES, kernel rows and columns outside the image are skipped
                            // and add nothing to count.
                            when (edgeAction) {
                                CLAMP_EDGES -> ioffset = y*width
                                WRAP_EDGES -> ioffset = ((iy+height) % height)*width
                                else -> continue
                            }
                        }
                        // Kernel data is row-major, so this offset is the centre of the current
                        // kernel row. For example, in a 3x3 kernel row -1 gives 1, and col -1 then
                        // reads entry 0.
                        val moffset = cols*(row+rows2) + cols2
                        for (col in -cols2 .. cols2) {
                            val f = matrix[moffset + col]
                            // Zero weights are skipped, so with the default kernel only the four
                            // direct neighbours can count.
                            if (f == 0f) {
                                continue
                            }

                            var ix = x+col
                            if (!(0 <= ix && ix < width)) {
                                when (edgeAction) {
                                    CLAMP_EDGES -> ix = x
                                    WRAP_EDGES -> ix = (ix+width) % width
                                    else -> continue
                                }
                            }
                            // Neighbours are always read from inPixels, so pixels filled in this
                            // pass never feed later ones.
                            val rgb = inPixels[ioffset+ix]
                            val t = (rgb shr 24) and 0xff
                            if (t > 0) {
                                count++
                                r += f*((rgb shr 16) and 0xff)
                                g += f*((rgb shr 8) and 0xff)
                                b += f*(rgb and 0xff)
                                a += f*transparency
                            }
                        }
                    }
                    // A transparent pixel with fewer than two opaque weighted neighbours stays as
                    // it was. For example, the pixel just past the end of a one-pixel-wide line
                    // touches one opaque neighbour and is left alone.
                    if (count < 2) {
                        outPixels[index++] = pixel
                    } else {
                        // A filled pixel always gets the fixed transparency alpha, however many
                        // neighbours contributed.
                        a = transparency.toFloat()
                        // Sums are divided by the neighbour count, not the weight total, so this
                        // is a plain average only while every non-zero weight is 1, as in the
                        // default kernel. Other weights scale the colour before clamp limits it.
                        // For example, red neighbours 200 and 100 give 300 / 2 = 150.
                        r /= count.toFloat()
                        g /= count.toFloat()
                        b /= count.toFloat()
                        // Adding 0.5 before truncating rounds the non-negative sums to the nearest
                        // integer.
                        val ia = if (alpha) clamp((a+0.5).toInt()) else 255
                        val ir = clamp((r+0.5).toInt())
                        val ig = clamp((g+0.5).toInt())
                        val ib = clamp((b+0.5).toInt())

                        outPixels[index++] = (ia shl 24) or (ir shl 16) or (ig shl 8) or ib
                    }
                }
            }
        }
    }
}
