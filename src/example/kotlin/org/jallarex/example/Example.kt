/*
 * Draws a fixed test picture of coloured rays and circles and shows it in a window through either
 * a density layer or an averaging layer, chosen from a menu. The menu writes two shared
 * properties. One listener repaints the view when either changes, and each paint builds a fresh
 * layer from the current property values. The density layer counts where the picture overlaps,
 * spreads those counts with a logarithm and colours them with a blue-to-red palette.
 */
package org.jallarex.example

import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.PropertyEvent
import com.macrofocus.common.properties.PropertyListener
import com.macrofocus.common.properties.SimpleProperty
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent
import javax.swing.JMenuBar
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sin
import org.jallarex.canvas.AveragingSwingLayer
import org.jallarex.canvas.DensitySwingLayer
import org.jallarex.canvas.Palette
import org.jallarex.canvas.PaletteProvider
import org.jallarex.component.mainFrame
import org.jallarex.component.menu.CPMenu
import org.jallarex.geom.Rectangle
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IGraphics
import org.jallarex.graphics.pressure.Pressure

/** Rays from the centre and a ring of circles, each in its own colour. */
object Drawing : IDrawing {
    override val isActive = true

    override fun draw(g: IGraphics, second: Any?, width: Double, height: Double, clip: Rectangle) {
        val cx = width / 2
        val cy = height / 2
        val radius = minOf(cx, cy) * 0.8
        for (i in 0 until 120) {
            // Steps of pi / 60 over 120 rays cover the full circle once. For example, i = 30 gives
            // pi / 2, which points straight down on screen because y grows downward.
            val angle = i * Math.PI / 60
            val x = cx + radius * cos(angle)
            val y = cy + radius * sin(angle)
            g.color = Color.getHSBColor(i / 120f, 0.8f, 0.9f)
            g.drawLine(cx, cy, x, y)
            // Each circle is 60 pixels wide and centred on the ray's outer end, because its box
            // starts 30 pixels to the left of that end and 30 above it.
            g.fillCircle(Rectangle(x.toInt() - 30, y.toInt() - 30, 60, 60))
        }
    }
}

/** Spreads counts by their logarithm, so a few overlaps already show. */
object Logarithm : Pressure {
    /**
     * A count of 1 maps to 0 and each factor of e adds 1, so counts of 1, e and e squared are
     * spread evenly.
     */
    override fun transform(value: Double) = ln(value)
}

/** Blue through red, in 64 steps. */
object Heat : PaletteProvider, Palette {
    override val palette: Palette = this
    override val colorCount = 64

    /**
     * Index 0 gives fraction 0 and a hue of 0.66, which is blue. Index 63 gives fraction 1 and a
     * hue of 0, which is red.
     */
    override fun getColorAt(index: Int): Color = getColor(index / (colorCount - 1.0))

    override fun getColor(fraction: Double): Color = Color.getHSBColor((0.66 * (1 - fraction)).toFloat(), 1f, 1f)
}

/** Prepares and renders the chosen layer over the drawing at the component's size. */
class LayerView(private val layer: MutableProperty<String>, private val antialiasing: MutableProperty<Boolean>) : JComponent() {
    override fun paintComponent(g: Graphics) {
        g.color = Color.WHITE
        g.fillRect(0, 0, width, height)
        // Any value other than Averaging, including the initial Density, gives the density layer.
        val layer = if (layer.value == "Averaging") {
            AveragingSwingLayer(Drawing, antialiasing.value)
        } else {
            DensitySwingLayer(Drawing, width, height, antialiasing.value, Logarithm, Heat)
        }
        // The layer is built anew on every paint, so it has to be prepared for the component's
        // current size before it renders.
        layer.prepare(width, height)
        layer.render(g as Graphics2D)
    }
}

fun main() {
    val antialiasing: MutableProperty<Boolean> = SimpleProperty(true)
    val layer: MutableProperty<String> = SimpleProperty("Density")
    val view = LayerView(layer, antialiasing)
    // This single listener serves both properties, since any change only needs a repaint.
    val repaint = object : PropertyListener<Any?> {
        override fun propertyChanged(event: PropertyEvent<Any?>) = view.repaint()
    }
    antialiasing.addPropertyListener(repaint)
    layer.addPropertyListener(repaint)

    mainFrame("Layers") {
        val menu = CPMenu("View")
        menu.addCheckBox("Anti-aliasing", "control A", antialiasing)
        menu.addRadio("Layer", layer, "Density", "Averaging")
        jMenuBar = JMenuBar().apply { add(menu.nativeComponent) }
        contentPane.add(view)
    }
}
