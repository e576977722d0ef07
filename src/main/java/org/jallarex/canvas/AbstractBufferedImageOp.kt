package org.jallarex.canvas

import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.geom.Point2D
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import java.awt.image.BufferedImageOp
import java.awt.image.ColorModel

/**
 * An abstract implementation of the BufferedImageOp interface.
 * This class can be used to reduce the amount of code required to implement a
 * BufferedImageOp filter.
 * To use this class, subclass it and override the filter() method.
 * By default, createCompatibleDestImage() creates a zeroed image of the
 * source size, and these methods provide default image bounds and point mappings
 * (i.e., they assume that the two images have the same bounds and that
 * a point is mapped to itself):
 * <ul>
 * <li>getBounds2D()</li>
 * <li>getPoint2D()</li>
 * </ul>
 * This class also provides the convenience methods getRGB() and setRGB(), which
 * get and set pixel data for all BufferedImage types.
 * @see java.awt.image.BufferedImageOp
 * @see java.awt.image.BufferedImage
 */
abstract class AbstractBufferedImageOp : BufferedImageOp, Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Creates a zeroed destination image with the correct size and number of
     * bands.
     * @param src         Source image for the filter operation.
     * @param dstCM       ColorModel for the destination image, or null for the source's.
     * @return the new BufferedImage.
     */
    override fun createCompatibleDestImage(src: BufferedImage, dstCM: ColorModel?): BufferedImage {
        val dstCM = dstCM ?: src.colorModel
        // The raster is newly created, so every sample starts at zero, and no image properties are
        // attached.
        return BufferedImage(dstCM,
            dstCM.createCompatibleWritableRaster(src.width, src.height),
            dstCM.isAlphaPremultiplied, null)
    }

    override fun getBounds2D(src: BufferedImage): Rectangle2D {
        return Rectangle(0, 0, src.width, src.height)
    }

    override fun getPoint2D(srcPt: Point2D, dstPt: Point2D?): Point2D {
        val dstPt = dstPt ?: Point2D.Double()
        // The mapping is the identity, and dstPt is overwritten and returned, so the caller gets
        // back the object it passed, or a new point when it passed none.
        dstPt.setLocation(srcPt.x, srcPt.y)
        return dstPt
    }

    override fun getRenderingHints(): RenderingHints {
        return RenderingHints(null)
    }

    /**
     * Utility method for getting a pixel array of ARGB data from an image,
     * regardless of its type.
     * @param image an image
     * @param x the left edge of the pixel block.
     * @param y the top edge of the pixel block.
     * @param width the width of the pixel array.
     * @param height the height of the pixel array.
     * @param pixels the array to hold the returned pixels. May be null.
     * @return the pixels.
     * @see #setRGB
     */
    fun getRGB(image: BufferedImage, x: Int, y: Int, width: Int, height: Int, pixels: IntArray?): IntArray {
        val type = image.type
        // Other types go through BufferedImage.getRGB, which converts to default ARGB. In both
        // paths a given array needs room for width*height values, row by row with stride width.
        return if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB)
            // For the two packed-int types the raster already holds one int per pixel, so they are
            // read directly without image.getRGB's per-pixel colour conversion.
            image.raster.getDataElements(x, y, width, height, pixels) as IntArray
        else
            image.getRGB(x, y, width, height, pixels, 0, width)
    }

    /**
     * Utility method for setting a pixel array of ARGB data on an image,
     * regardless of its type.
     * @param image an image
     * @param x the left edge of the pixel block.
     * @param y the top edge of the pixel block.
     * @param width the width of the pixel array.
     * @param height the height of the pixel array.
     * @param pixels the array holding the pixels to set.
     * @see #getRGB
     */
    fun setRGB(image: BufferedImage, x: Int, y: Int, width: Int, height: Int, pixels: IntArray?) {
        val type = image.type
        if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB)
            // This mirrors getRGB: packed-int images take the ints unconverted, and other types
            // are converted from ARGB. Pixels are read row by row at stride width.
            image.raster.setDataElements(x, y, width, height, pixels)
        else
            image.setRGB(x, y, width, height, pixels, 0, width)
    }
}
