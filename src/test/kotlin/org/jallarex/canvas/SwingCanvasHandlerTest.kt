/*
 * Checks that a SwingCanvasHandler attached to a JPanel turns AWT events into the canvas's own
 * events. Every listener kind is registered in init and logs a line per call into a shared list,
 * and each test dispatches events and compares the log in order. JUnit Jupiter creates a fresh
 * instance per test by default, so each test starts with an empty log.
 */
package org.jallarex.canvas

import com.macrofocus.common.timing.Timing
import java.awt.event.KeyEvent.KEY_PRESSED
import java.awt.event.KeyEvent.KEY_RELEASED
import java.awt.event.KeyEvent.KEY_TYPED
import java.awt.event.KeyEvent.VK_A
import java.awt.event.KeyEvent.VK_UNDEFINED
import java.awt.event.MouseEvent.MOUSE_CLICKED
import java.awt.event.MouseEvent.MOUSE_DRAGGED
import java.awt.event.MouseEvent.MOUSE_ENTERED
import java.awt.event.MouseEvent.MOUSE_EXITED
import java.awt.event.MouseEvent.MOUSE_MOVED
import java.awt.event.MouseEvent.MOUSE_PRESSED
import java.awt.event.MouseEvent.MOUSE_RELEASED
import java.awt.event.MouseWheelEvent.MOUSE_WHEEL
import java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SwingCanvasHandlerTest {
    private val panel = JPanel()
    private val events = ArrayList<String>()
    /**
     * The Timing object overrides nothing, so the handler gets the interface's default members.
     */
    private val handler = SwingCanvasHandler(panel, object : Timing {})

    /**
     * Builds an AWT mouse event with time and modifiers set to 0 and sends it through the panel's
     * normal dispatch, so the handler's registered AWT listeners receive it.
     */
    private fun mouse(id: Int, x: Int, y: Int, clicks: Int = 1, popupTrigger: Boolean = false) =
        panel.dispatchEvent(java.awt.event.MouseEvent(panel, id, 0, 0, x, y, clicks, popupTrigger))

    init {
        handler.addMouseListener(object : MouseListener {
            override fun mouseClicked(e: MouseEvent) { events.add("clicked ${e.x},${e.y}") }
            override fun mousePressed(e: MouseEvent) { events.add("pressed ${e.x},${e.y}") }
            override fun mouseReleased(e: MouseEvent) { events.add("released ${e.x},${e.y}") }
            override fun mouseEntered(e: MouseEvent) { events.add("entered ${e.x},${e.y}") }
            override fun mouseExited(e: MouseEvent) { events.add("exited ${e.x},${e.y}") }
        })
        handler.addMouseMotionListener(object : MouseMotionListener {
            override fun mouseDragged(e: MouseEvent) { events.add("dragged ${e.x},${e.y}") }
            override fun mouseMoved(e: MouseEvent) { events.add("moved ${e.x},${e.y}") }
        })
        handler.addMouseWheelListener(object : MouseWheelListener {
            override fun mouseWheelMoved(e: MouseWheelEvent) { events.add("wheel ${e.wheelRotation}") }
        })
        handler.addKeyListener(object : KeyListener {
            override fun keyTyped(e: KeyEvent) { events.add("typed ${e.keyChar}") }
            override fun keyPressed(e: KeyEvent) { events.add("pressed ${e.keyCode}") }
            override fun keyReleased(e: KeyEvent) { events.add("released ${e.keyCode}") }
        })
        handler.addContextMenuListener(object : ContextMenuListener {
            override fun contextMenu(event: ContextMenuEvent) { events.add("context ${event.x},${event.y}") }
        })
    }

    @Test
    fun swingEventsReachTheCanvasListeners() {
        mouse(MOUSE_ENTERED, 1, 2)
        mouse(MOUSE_MOVED, 2, 3)
        mouse(MOUSE_PRESSED, 3, 4)
        mouse(MOUSE_DRAGGED, 4, 5)
        mouse(MOUSE_RELEASED, 5, 6)
        mouse(MOUSE_CLICKED, 5, 6)
        mouse(MOUSE_EXITED, 6, 7)
        // The values after the scroll type are a scroll amount of 3 and a wheel rotation of -2,
        // and only the rotation reaches the listener.
        panel.dispatchEvent(java.awt.event.MouseWheelEvent(panel, MOUSE_WHEEL, 0, 0, 1, 1, 0, false, WHEEL_UNIT_SCROLL, 3, -2))
        // Key events are passed straight to the AWT key listeners that the handler added to the
        // panel, instead of going through dispatchEvent.
        for (listener in panel.keyListeners) {
            listener.keyPressed(java.awt.event.KeyEvent(panel, KEY_PRESSED, 0, 0, VK_A, 'a'))
            listener.keyTyped(java.awt.event.KeyEvent(panel, KEY_TYPED, 0, 0, VK_UNDEFINED, 'a'))
            listener.keyReleased(java.awt.event.KeyEvent(panel, KEY_RELEASED, 0, 0, VK_A, 'a'))
        }
        // The log keeps the dispatch order. The key press reports the key code, and the typed
        // event reports its character.
        assertEquals(listOf("entered 1,2", "moved 2,3", "pressed 3,4", "dragged 4,5", "released 5,6", "clicked 5,6",
            "exited 6,7", "wheel -2", "pressed $VK_A", "typed a", "released $VK_A"), events)
    }

    @Test
    fun popupTriggerClickGoesToTheContextMenuListeners() {
        // A press marked as a popup trigger is still logged as a press.
        mouse(MOUSE_PRESSED, 7, 8, popupTrigger = true)
        mouse(MOUSE_RELEASED, 7, 8)
        mouse(MOUSE_CLICKED, 7, 8)
        mouse(MOUSE_PRESSED, 9, 9)
        mouse(MOUSE_CLICKED, 9, 9)
        // The click after the popup-trigger press becomes a context request at the same point
        // instead of a click. A later ordinary press and click are reported normally, so the popup
        // flag does not carry over.
        assertEquals(listOf("pressed 7,8", "released 7,8", "context 7,8", "pressed 9,9", "clicked 9,9"), events)
    }
}
