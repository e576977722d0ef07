package org.jallarex.labeling

import com.macrofocus.common.properties.MutableProperties
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.Properties
import com.macrofocus.common.properties.SimpleProperties
import java.awt.Color
import java.awt.Font
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.jallarex.color.colorOf
import org.jallarex.color.crossplatform.HSBtoRGB
import org.jallarex.color.crossplatform.RGBtoHSB
import org.jallarex.color.uAlpha
import org.jallarex.color.uBlue
import org.jallarex.color.uGreen
import org.jallarex.color.uRed
import org.jallarex.font.CPFontFactory

/**
 * Every property below is created when an instance is built. The init block then sets the vertical
 * alignment to TOP, and the secondary constructor sets text after that.
 */
open class EnhancedLabel() {
    constructor(text: String?) : this() {
        this.text = text
    }

    companion object {
        /**
         * Location for icons and text on the x-axis for aligning relative to the entire label.
         * This includes anything contained within the Label's insets.
         */
        const val CENTER = 0

        /**
         * Location for icons and text at the top of the viewing rectangle for aligning relative
         * to the entire label. This is the default vertical alignment of a Label.
         */
        const val TOP = 1

        /**
         * Location for icons and text on the left edge for the viewing rectangle,
         * for aligning relative to the entire label. This includes anything contained
         * within the Label's insets.
         */
        const val LEFT = 2

        /**
         * Location for icons and text at the bottom of the viewing rectangle for aligning relative
         * to the entire label.
         */
        const val BOTTOM = 3

        /**
         * Location for icons and text on the right edge of the viewing rectangle for aligning relative
         * to the entire label.
         */
        const val RIGHT = 4

        /**
         * HORIZONTAL and VERTICAL reuse the values of CENTER and TOP, so an orientation value must
         * never be stored where an alignment is expected.
         */
        const val HORIZONTAL = 0

        const val VERTICAL = 1

        /**
         * Location for icons and text at the beginning of the leading edge of the Label
         * so that it fits in with the language conventions, such as English and other
         * European languages. The Label moves from the left to right of a graphic container.
         */
        const val LEADING = 10

        /**
         * Location for icons and text at the end of the trailing edge of the Label
         * so that it fits in with the language conventions, such as Arabic or Hebrew.
         * The Label moves from the right to left of a graphic container.
         */
        const val TRAILING = 11

        /**
         * Location for icons and text at the
         * next horizontal position of the Label so that it fits in with the language conventions.
         * So the Label jumps to the right edge then moves to the left edge and then back to the right edge
         * of a container as it continues.
         */
        const val NEXT = 12
    }


    var isOpaque = false
    /**
     * This must be declared before the createProperty calls below, because Kotlin runs
     * initializers in source order. If it is reassigned later, the accessors keep reading the
     * properties created in the first container.
     */
    var properties : MutableProperties<String> = SimpleProperties()

    sealed class Rendering {
        object Truncate : Rendering()
        object Clip : Rendering()
        object WordWrap : Rendering()
    }

    sealed class Effect {
        object Plain : Effect()
        object Shadow : Effect()
        object Glow : Effect()
        object Outline : Effect()
        object Emphasize : Effect()
    }

    sealed class ContrastEnhancement {
        abstract fun adjustLabelColor(foreground: Color, background: Color): Color

        companion object {
            /**
             * Threshold color difference. If the color difference between foreground and background is below
             * this threshold, the foreground will be enhanced to improve contrast.
             */
            const val COLOR_SIMILARITY_THRESHOLD = 0.5f
        }

        object Off : ContrastEnhancement() {
            override fun adjustLabelColor(foreground: Color, background: Color) = foreground
        }

        /**
         * Inverts each RGB channel and keeps alpha. Then it keeps whichever of the foreground and
         * its complement is further from the background in luminance. On a tie the complement
         * wins.
         */
        object Complement : ContrastEnhancement() {
            override fun adjustLabelColor(foreground: Color, background: Color): Color {
                val diff = foreground.diff(background)
                return if (diff <= COLOR_SIMILARITY_THRESHOLD) {
                    val alpha = foreground.uAlpha
                    // inv() on an unsigned byte gives 255 minus the value, so 200 becomes 55.
                    val r = foreground.uRed.inv()
                    val b = foreground.uBlue.inv()
                    val g = foreground.uGreen.inv()
                    val complement = colorOf(r, g, b, alpha)
                    val backgroundLuminance: Float = background.luminance()
                    if (abs(foreground.luminance() - backgroundLuminance) > abs(complement.luminance() - backgroundLuminance)) {
                        foreground
                    } else {
                        complement
                    }
                } else {
                    foreground
                }
            }
        }

        /**
         * Uses the 0..255 lum() scale rather than the 0..1 luminance() scale, which is why the
         * threshold is 186 and not a fraction.
         */
        object BlackWhite : ContrastEnhancement() {
            override fun adjustLabelColor(foreground: Color, background: Color): Color {
                val diff = foreground.diff(background)
                return if (diff <= COLOR_SIMILARITY_THRESHOLD) {
                    val backgroundLuminance = background.lum()
                    // backgroundLuminance is in [0,255]; the treshold to switch between white and black label color is 186
                    if (backgroundLuminance >= 186) {
                        black
                    } else {
                        white
                    }
                } else {
                    foreground
                }
            }

            override fun toString() = "Black&White"
        }

        /**
         * Moves brightness up and down by the amount the difference falls short of the threshold.
         * It keeps whichever result is further from the background in luminance.
         */
        object Brightness : ContrastEnhancement() {
            override fun adjustLabelColor(foreground: Color, background: Color): Color {
                val diff = foreground.diff(background)
                return if (diff <= COLOR_SIMILARITY_THRESHOLD) {
                    val initialBrightness = foreground.brightness()
                    // For example, a diff of 0.1 gives a delta of 0.4. A brightness of 0.7 then
                    // yields inc at 1.0 (clamped from 1.1) and dec at 0.3.
                    val delta = COLOR_SIMILARITY_THRESHOLD - diff

                    // try increased brightness
                    val inc = foreground.replaceBrightness(min(1.0, initialBrightness + delta))
                    // try decreased brightness
                    val dec = foreground.replaceBrightness(max(0.0, initialBrightness - delta))
                    val backgroundLuminance = background.luminance()
                    val incDiff = abs(inc.luminance() - backgroundLuminance)
                    val decDiff = abs(dec.luminance() - backgroundLuminance)
                    // On equal distances the darker candidate is chosen.
                    if (incDiff > decDiff) {
                        inc
                    } else {
                        dec
                    }
                } else {
                    foreground
                }
            }
        }
    }

    /**
     * The string keys name entries in the shared properties container, so each key must stay
     * unique.
     */
    private val renderingProperty: MutableProperty<Rendering> = properties.createProperty(
        "rendering",
        Rendering.Clip
    )

    private val justifiedProperty: MutableProperty<Boolean> = properties.createProperty(
        "justified",
        false
    )

    private val effectProperty: MutableProperty<Effect> = properties.createProperty(
        "effect",
        Effect.Plain
    )

    private val effectOpacityProperty: MutableProperty<Float> = properties.createProperty(
        "effectOpacity",
        0.43137255f
    )

    private val minimumCharactersToDisplayProperty: MutableProperty<Int?> = properties.createProperty(
        "minimumCharactersToDisplay",
        null
    )

    private val angleProperty: MutableProperty<Double> = properties.createProperty(
        "angle",
        0.0
    )

    private val desiredWidthProperty: MutableProperty<Int> = properties.createProperty(
        "desiredWidth",
        Int.MAX_VALUE
    )

    private val desiredHeightProperty: MutableProperty<Int> = properties.createProperty(
        "desiredHeight",
        Int.MAX_VALUE
    )

    private val textProperty: MutableProperty<String?> = properties.createProperty(
        "text",
        null
    )

    private val htmlProperty: MutableProperty<Boolean> = properties.createProperty(
        "html",
        false
    )

    private val fontProperty: MutableProperty<Font> = properties.createProperty(
        "font",
        CPFontFactory.instance.createDefaultFont()
    )

    /**
     * This CENTER default is overwritten with TOP by the init block.
     */
    private val verticalAlignmentProperty: MutableProperty<Int> = properties.createProperty(
        "verticalAlignment",
        CENTER
    )

    private val horizontalAlignmentProperty: MutableProperty<Int> = properties.createProperty(
        "horizontalAlignment",
        LEADING
    )

    private val widthProperty: MutableProperty<Int?> = properties.createProperty(
        "width",
        null
    )

    private val heightProperty: MutableProperty<Int?> = properties.createProperty(
        "height",
        null
    )

    private val insetTopProperty: MutableProperty<Int> = properties.createProperty(
        "insetTop",
        0
    )

    private val insetLeftProperty: MutableProperty<Int> = properties.createProperty(
        "insetLeft",
        0
    )

    private val insetBottomProperty: MutableProperty<Int> = properties.createProperty(
        "insetBottom",
        0
    )

    private val insetRightProperty: MutableProperty<Int> = properties.createProperty(
        "insetRight",
        0
    )

    private val backgroundProperty: MutableProperty<Color?> = properties.createProperty(
        "background",
        null
    )

    private val foregroundProperty: MutableProperty<Color?> = properties.createProperty(
        "foreground",
        null
    )

    private val enabledProperty: MutableProperty<Boolean> = properties.createProperty(
        "enabled",
        true
    )

    private val nameProperty: MutableProperty<String?> = properties.createProperty(
        "name",
        null
    )


    open var name: String?
        get() = nameProperty.value
        set(value) {
            nameProperty.value = value
        }

    /**
     * Without this JVM name, the getter would compile to getProperties() and clash with the getter
     * of properties.
     */
    @get:JvmName("getProperties_2")
    val propertiesReadOnly : Properties<String> get() = this.properties

    var text: String?
        get() = textProperty.value
        set(value) {
            textProperty.value = value
        }

    var isHTML: Boolean
        get() = htmlProperty.value
        set(value) {
            htmlProperty.value = value
        }

    var font: Font
        get() = fontProperty.value
        set(font) {
            fontProperty.value = font
        }

    var verticalAlignment: Int
        get() = verticalAlignmentProperty.value
        set(value) {
            verticalAlignmentProperty.value = value
        }

    var horizontalAlignment: Int
        get() = horizontalAlignmentProperty.value
        set(value) {
            horizontalAlignmentProperty.value = value
        }

    val height: Int?
        get() = heightProperty.value

    val width: Int?
        get() = widthProperty.value

    var background: Color?
        get() = backgroundProperty.value
        set(value) {
            backgroundProperty.value = value
        }

    var foreground: Color?
        get() = foregroundProperty.value
        set(foreground) {
            foregroundProperty.value = foreground
        }

    val isEnabled: Boolean
            get() = enabledProperty.value

    var insetTop: Int
        get() = insetTopProperty.value
        set(value) {
            insetTopProperty.value = value
        }

    var insetLeft: Int
        get() = insetLeftProperty.value
        set(value) {
            insetLeftProperty.value = value
        }

    var insetBottom: Int
        get() = insetBottomProperty.value
        set(value) {
            insetBottomProperty.value = value
        }

    var insetRight: Int
        get() = insetRightProperty.value
        set(value) {
            insetRightProperty.value = value
        }

    /**
     * Each inset is written as a separate property assignment, in top, left, bottom, right order.
     */
    fun setInsets(top: Int, left: Int, bottom: Int, right: Int) {
        insetTopProperty.value = top
        insetLeftProperty.value = left
        insetBottomProperty.value = bottom
        insetRightProperty.value = right
    }

    var effect: Effect
        get() = effectProperty.value
        set(effect) {
            effectProperty.value = effect
        }

    var effectOpacity: Float
        get() = effectOpacityProperty.value
        set(value) {
            effectOpacityProperty.value = value
        }

    var rendering: Rendering
        get() = renderingProperty.value
        set(rendering) {
            renderingProperty.value = rendering
        }

    var minimumCharactersToDisplay: Int?
        get() = minimumCharactersToDisplayProperty.value
        set(value) {
            minimumCharactersToDisplayProperty.value = value
        }

    var isJustified: Boolean
        get() = justifiedProperty.value
        set(value) {
            justifiedProperty.value = value
        }

    var angle: Double
        get() = angleProperty.value
        set(value) {
            angleProperty.value = value
        }

    var desiredWidth: Int
        get() = desiredWidthProperty.value
        set(desiredSize) {
            desiredWidthProperty.value = desiredSize
        }

    var desiredHeight: Int
        get() = desiredHeightProperty.value
        set(desiredSize) {
            desiredHeightProperty.value = desiredSize
        }

    /**
     * This runs after all property initializers, so it replaces the CENTER default from
     * verticalAlignmentProperty.
     */
    init {
        verticalAlignment = TOP
    }
}

/**
 * Keeps hue and saturation and replaces the brightness with the given value. Callers clamp that
 * value to [0, 1] first.
 */
private fun Color.replaceBrightness(brightness: Double): Color {
    val hsb = RGBtoHSB(this.uRed.toInt(), this.uGreen.toInt(), this.uBlue.toInt(), null)
    return getHSBColor(hsb[0], hsb[1], brightness.toFloat())
}

fun getHSBColor(h: Float , s: Float , b: Float ) : Color {
    return colorOf(HSBtoRGB(h, s, b))
}
/**
 * Index 2 of the hue/saturation/brightness array is brightness, in [0, 1].
 */
private fun Color.brightness() = RGBtoHSB(this.uRed.toInt(), this.uGreen.toInt(), this.uBlue.toInt(), null)[2].toDouble()

/**
 * Weighted sum of the channels on a 0..255 scale. For example, pure red (255, 0, 0) gives 76.245.
 */
private fun Color.lum(): Double {
    val r: Int = this.uRed.toInt()
    val g: Int = this.uGreen.toInt()
    val b: Int = this.uBlue.toInt()
    return 0.299 * r + 0.587 * g + 0.114 * b
}

/**
 * Same weights as lum(), divided by 255, giving a value in [0, 1].
 */
private fun Color.luminance(): Float {
    val r = this.uRed.toInt()
    val g = this.uGreen.toInt()
    val b = this.uBlue.toInt()
    return (0.299f*r + 0.587f*g + 0.114f*b)/255f
}

/**
 * Largest absolute per-channel difference scaled to [0, 1], ignoring alpha. For example, (200,
 * 100, 50) against (180, 120, 60) gives 20/255 ≈ 0.078. At or below 0.5, no channel differs by
 * more than 127.
 */
private fun Color.diff(background: Color): Float {
    val r = Math.abs(this.uRed.toInt() - background.uRed.toInt())
    val g = Math.abs(this.uGreen.toInt() - background.uGreen.toInt())
    val b = Math.abs(this.uBlue.toInt() - background.uBlue.toInt())
    return Math.max(r, Math.max(g, b))/255f
}

val black = colorOf(0u, 0u, 0u, 255u)
val white = colorOf(255u, 255u, 255u, 255u)
