/*
 * Callback interfaces through which a canvas hands its toolkit-neutral mouse, wheel, key and
 * context-menu events to client code. They are split by kind of input, so a client implements only
 * the groups it needs.
 */
package org.jallarex.canvas

/**
 * Receives a canvas's mouse button events.
 */
interface MouseListener {
    fun mouseClicked(e: MouseEvent)

    fun mousePressed(e: MouseEvent)

    fun mouseReleased(e: MouseEvent)

    fun mouseEntered(e: MouseEvent)

    fun mouseExited(e: MouseEvent)
}

interface MouseMotionListener {
    fun mouseDragged(e: MouseEvent)

    fun mouseMoved(e: MouseEvent)
}

interface MouseWheelListener {
    fun mouseWheelMoved(e: MouseWheelEvent)
}

interface KeyListener {
    fun keyTyped(e: KeyEvent)

    fun keyPressed(e: KeyEvent)

    fun keyReleased(e: KeyEvent)
}

/**
 * Receives the requests for a context menu, such as a popup-trigger click.
 */
interface ContextMenuListener {
    fun contextMenu(event: ContextMenuEvent)
}
