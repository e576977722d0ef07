/*
 * Defines toolkit-neutral input events for the canvas, with Swing adapters that copy the fields
 * they need out of the AWT event when they are built. Later changes to that AWT event therefore do
 * not reach them.
 */
package org.jallarex.canvas

/**
 * Where a context menu was asked for, in canvas coordinates.
 */
interface ContextMenuEvent {
    val x: Int
    val y: Int
}

interface MouseEvent {
    val x: Int
    val y: Int
}

interface MouseWheelEvent {
    /**
     * Clicks the wheel turned: negative away from the user, positive towards.
     */
    val wheelRotation: Int
}

interface KeyEvent {
    val keyCode: Int
    val keyChar: Char
}

class SwingMouseEvent(event: java.awt.event.MouseEvent) : MouseEvent {
    override val x = event.x
    override val y = event.y
}

class SwingMouseWheelEvent(event: java.awt.event.MouseWheelEvent) : MouseWheelEvent {
    override val wheelRotation = event.wheelRotation
}

class SwingKeyEvent(event: java.awt.event.KeyEvent) : KeyEvent {
    override val keyCode = event.keyCode
    override val keyChar = event.keyChar
}
