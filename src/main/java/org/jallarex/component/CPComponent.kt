/*
 * Lets library components expose the Swing component that actually goes into a window or menu.
 */
package org.jallarex.component

import javax.swing.JComponent

/**
 * A library component backed by a Swing component.
 */
interface CPComponent {
    val nativeComponent: JComponent
}
