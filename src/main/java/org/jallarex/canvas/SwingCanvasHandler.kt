/*
 * Bridges Swing input on one component to the library's own listener types, wrapping each AWT
 * event before passing it on. Mouse clicks are split between ordinary click handling and
 * context-menu listeners, using a popup-trigger flag recorded on press and release. Registering a
 * key listener also makes the component request focus when the mouse enters it, so key events can
 * reach it.
 */
package org.jallarex.canvas

import com.macrofocus.common.timing.Timing

import javax.swing.JComponent

class SwingCanvasHandler(private val canvas: JComponent, internal val interactTiming: Timing) {
    /**
     * Reset on each press and only switched on, never off, by the release, since Swing reports the
     * popup trigger on press on some platforms and on release on others; the click that follows
     * reads it.
     */
    private var popupTrigger: Boolean = false
    private var keyListenerRegistered = false
    /**
     * Stays null until the first addContextMenuListener call; orEmpty in the click handler covers
     * the null case.
     */
    private var contextMenuListeners: MutableList<ContextMenuListener>? = null

    fun addMouseListener(l: MouseListener) = canvas.addMouseListener(object : java.awt.event.MouseListener {
        override fun mouseClicked(e: java.awt.event.MouseEvent) {
            // A single click after a popup trigger goes only to the context-menu listeners, with
            // its position; the ordinary listener does not see that click.
            if (popupTrigger && e.clickCount == 1) {
                for (contextMenuListener in contextMenuListeners.orEmpty()) {
                    val event: ContextMenuEvent = object : ContextMenuEvent {
                        override val x: Int
                            get() = e.x
                        override val y: Int
                            get() = e.y
                    }
                    contextMenuListener.contextMenu(event)
                }
            } else {
                l.mouseClicked(SwingMouseEvent(e))
            }
        }

        override fun mousePressed(e: java.awt.event.MouseEvent) {
            popupTrigger = e.isPopupTrigger
            l.mousePressed(SwingMouseEvent(e))
        }

        override fun mouseReleased(e: java.awt.event.MouseEvent) {
            if (!popupTrigger) {
                popupTrigger = e.isPopupTrigger
            }
            l.mouseReleased(SwingMouseEvent(e))
        }

        override fun mouseEntered(e: java.awt.event.MouseEvent) {
            // Focus is requested only after a key listener exists, so plain mouse use does not
            // move focus.
            if (keyListenerRegistered) {
                canvas.requestFocusInWindow()
            }
            l.mouseEntered(SwingMouseEvent(e))
        }

        override fun mouseExited(e: java.awt.event.MouseEvent) {
            l.mouseExited(SwingMouseEvent(e))
        }
    })

    fun addMouseMotionListener(l: MouseMotionListener) {
        canvas.addMouseMotionListener(object : java.awt.event.MouseMotionListener {
            override fun mouseDragged(e: java.awt.event.MouseEvent) {
                l.mouseDragged(SwingMouseEvent(e))
            }

            override fun mouseMoved(e: java.awt.event.MouseEvent) {
                l.mouseMoved(SwingMouseEvent(e))
            }
        })
    }

    /**
     * Each wheel event is wrapped and forwarded as it arrives.
     */
    fun addMouseWheelListener(l: MouseWheelListener) = canvas.addMouseWheelListener { e -> l.mouseWheelMoved(SwingMouseWheelEvent(e)) }

    fun addKeyListener(l: KeyListener) {
        keyListenerRegistered = true
        canvas.addKeyListener(object : java.awt.event.KeyListener {
            override fun keyTyped(e: java.awt.event.KeyEvent) {
                l.keyTyped(SwingKeyEvent(e))
            }

            override fun keyPressed(e: java.awt.event.KeyEvent) {
                l.keyPressed(SwingKeyEvent(e))
            }

            override fun keyReleased(e: java.awt.event.KeyEvent) {
                l.keyReleased(SwingKeyEvent(e))
            }
        })
    }

    /**
     * Listeners are kept in the order they are added, and the click handler notifies them in that
     * order.
     */
    fun addContextMenuListener(l: ContextMenuListener) {
        if (contextMenuListeners == null) {
            contextMenuListeners = ArrayList()
        }
        contextMenuListeners!!.add(l)
    }

}
