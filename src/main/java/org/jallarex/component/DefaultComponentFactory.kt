/*
 * Builds and shows a main window on the Swing event thread, blocking until done.
 */
package org.jallarex.component

import javax.swing.JFrame
import javax.swing.SwingUtilities

fun mainFrame(title: String, build: JFrame.() -> Unit) =
      SwingUtilities.invokeAndWait {
            val frame = JFrame(title)
            frame.build()
            frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
            frame.pack()
            // Comes after pack, so this fixed size overrides the packed size.
            frame.setSize(1000, 720)
            frame.setLocationRelativeTo(null)
            frame.setLocationByPlatform(true);
            frame.isVisible = true;
            frame.toFront()
      }
