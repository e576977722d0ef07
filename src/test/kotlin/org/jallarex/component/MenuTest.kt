/*
 * Exercises the Swing menu wrappers mainFrame, CPMenu and CPPopupMenu. TestCommand keeps its
 * title, keystroke, enabled flag and toggle in SimpleProperty values, so each test changes a
 * property after the item exists, checks that the native Swing item follows, then clicks it with
 * doClick and reads which source reached execute. Menus are read back through their native JMenu,
 * where separators and submenus count as children. The logging test listens on the shared
 * java.util.logging logger, and the popup test needs a visible frame on the event thread.
 */
package org.jallarex.component

import com.macrofocus.common.command.Command
import com.macrofocus.common.command.ToggleUICommand
import com.macrofocus.common.logging.Logging
import com.macrofocus.common.properties.SimpleProperty
import java.net.MalformedURLException
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import javax.swing.JCheckBoxMenuItem
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import org.jallarex.component.menu.CPMenu
import org.jallarex.component.menu.CPPopupMenu
import org.jallarex.component.menu.ToggleGroup
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MenuTest {
    /**
     * Records every source passed to execute, in order, so a test can see which Swing item fired
     * it.
     */
    class TestCommand(title: String, toggled: Boolean = false) : ToggleUICommand {
        val title = SimpleProperty(title)
        val keystroke = SimpleProperty<String?>(null)
        val enabled = SimpleProperty(true)
        val toggle = SimpleProperty(toggled)
        val sources = ArrayList<Any?>()

        override fun execute(source: Any?) {
            sources.add(source)
        }

        override fun titleProperty() = title
        override fun keystrokeProperty() = keystroke
        override fun iconProperty() = null
        override fun enabledProperty() = enabled
        override fun toggleProperty() = toggle
    }

    /**
     * Reads the native JMenu; getItem gives null at a separator, so callers only ask for positions
     * that hold real items.
     */
    private fun CPMenu.item(index: Int) = nativeComponent.getItem(index)

    @Test
    fun mainFrameShowsWhatTheBuildBlockAdded() {
        var frame: JFrame? = null
        val label = JLabel("content")
        // The block runs with the new frame as receiver, so add goes to its content pane; frame is
        // captured to check and dispose it.
        mainFrame("Main") {
            add(label)
            frame = this
        }
        try {
            assertTrue(frame!!.isVisible)
            assertEquals(1000, frame!!.width)
            assertEquals(720, frame!!.height)
            assertSame(frame!!.contentPane, label.parent)
        } finally {
            // Disposing in finally keeps a failed assertion from leaving a window open.
            frame!!.dispose()
        }
    }

    @Test
    fun itemsFollowTheirCommands() {
        val title = SimpleProperty("File")
        val menu = CPMenu(title)
        // The title changes after construction, so this checks a live binding rather than a value
        // read once.
        title.value = "Document"
        assertEquals("Document", menu.nativeComponent.text)

        val command = TestCommand("Open")
        command.keystroke.value = "control O"
        menu.addAction(command)
        val item = menu.item(0)
        command.title.value = "Open file"
        command.keystroke.value = "control P"
        command.enabled.value = false
        assertEquals("Open file", item.text)
        assertEquals(KeyStroke.getKeyStroke("control P"), item.accelerator)
        assertFalse(item.isEnabled)
        // Re-enabled first, because Swing ignores doClick on a disabled item and execute would not
        // run.
        command.enabled.value = true
        item.doClick()
        // The command receives the clicked menu item itself as its source.
        assertEquals(listOf<Any?>(item), command.sources)

        var runs = 0
        // A plain Command takes no source; the title gains three dots, as checked below.
        menu.addEllipsisAction("Save", "control S", object : Command {
            override fun execute() {
                runs++
            }
        })
        menu.addAction("Close", null, null)
        menu.addSeparator()
        menu.add(JMenuItem("Quit"))
        assertEquals("Save...", menu.item(1).text)
        menu.item(1).doClick()
        assertEquals(1, runs)
        assertFalse(menu.item(2).isEnabled)
        // Five children: Open, Save..., Close, the separator and Quit; menuComponentCount counts
        // the separator too.
        assertEquals(5, menu.nativeComponent.menuComponentCount)
        menu.removeAll()
        assertEquals(0, menu.nativeComponent.menuComponentCount)
    }

    @Test
    fun checkBoxesAreBoundBothWays() {
        val menu = CPMenu("View")
        val property = SimpleProperty(true)
        // Bound both ways: a click writes the property, and setting the property moves the check
        // mark.
        menu.addCheckBox("Grid", null, property)
        val box = menu.item(0)
        assertTrue(box.isSelected)
        box.doClick()
        assertFalse(property.value)
        property.value = true
        assertTrue(box.isSelected)

        val command = TestCommand("Ruler", toggled = true)
        // Built from a command, the box state follows the toggle property, and a click calls
        // execute with the box as source.
        menu.addCheckBox(command)
        val commandBox = menu.item(1) as JCheckBoxMenuItem
        assertTrue(commandBox.state)
        command.toggle.value = false
        assertFalse(commandBox.state)
        commandBox.doClick()
        assertEquals(listOf<Any?>(commandBox), command.sources)
    }

    @Test
    fun radioChoices() {
        val menu = CPMenu("View")
        // Built at run time so the value is a different String object from the literal b;
        // selection must match by equality, not identity.
        val property = SimpleProperty(StringBuilder("b").toString())
        // Adds a submenu titled Letter with one radio item per choice, read back as item 0 below.
        menu.addRadio("Letter", property, "a", "b")
        val letters = menu.item(0) as javax.swing.JMenu
        val (a, b) = listOf(letters.getItem(0), letters.getItem(1))
        assertFalse(a.isSelected)
        assertTrue(b.isSelected)
        a.doClick()
        assertEquals("a", property.value)
        assertTrue(a.isSelected)
        assertFalse(b.isSelected)

        val group = ToggleGroup()
        val first = TestCommand("First", toggled = true)
        val second = TestCommand("Second")
        // Sharing one ToggleGroup, switching one command on turns the other off, and both items
        // follow their toggles.
        menu.addRadio(first, group)
        menu.addRadio(second, group)
        second.toggle.value = true
        assertFalse(first.toggle.value)
        assertFalse(menu.item(1).isSelected)
        assertTrue(menu.item(2).isSelected)
        menu.item(1).doClick()
        assertEquals(listOf<Any?>(menu.item(1)), first.sources)
    }

    @Test
    fun malformedLinkIsLogged() {
        val records = ArrayList<LogRecord>()
        // Logging writes to the java.util.logging logger named after its class, so a handler there
        // sees what the menu reports.
        val logger = Logger.getLogger(Logging::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) {
                records.add(record)
            }
            override fun flush() {}
            override fun close() {}
        }
        // Loggers are global, so the handler is removed in finally to keep records of other tests
        // out.
        logger.addHandler(handler)
        try {
            val menu = CPMenu("Help")
            // By the time this item is clicked, exactly one record carrying a
            // MalformedURLException must have been logged.
            menu.addLink(SimpleProperty("Site"), "not a url")
            // A null URL gives a disabled item.
            menu.addLink(SimpleProperty("Nowhere"), null)
            menu.item(0).doClick()
            assertInstanceOf(MalformedURLException::class.java, records.single().thrown)
            assertFalse(menu.item(1).isEnabled)
        } finally {
            logger.removeHandler(handler)
        }
    }

    @Test
    fun popupMenuRunsCommandsAndShowsOverComponent() {
        val command = TestCommand("Copy")
        val popup = CPPopupMenu()
        popup.add(command)
        val native = popup.nativeComponent as JPopupMenu
        val item = native.getComponent(0) as JMenuItem
        item.doClick()
        assertEquals(listOf<Any?>(item), command.sources)

        val frame = JFrame()
        val panel = JPanel()
        // Shown on the event thread over an already visible frame, because JPopupMenu.show reads
        // the invoker's screen location, which fails for a component that is not on screen.
        SwingUtilities.invokeAndWait {
            frame.add(panel)
            frame.setSize(200, 200)
            frame.isVisible = true
            // An anonymous CPComponent wraps the panel so it can serve as the invoker.
            popup.show(object : CPComponent {
                override val nativeComponent = panel
            }, 10, 10)
        }
        try {
            assertTrue(native.isVisible)
            assertSame(panel, native.invoker)
        } finally {
            SwingUtilities.invokeAndWait { native.isVisible = false; frame.dispose() }
        }
    }
}
