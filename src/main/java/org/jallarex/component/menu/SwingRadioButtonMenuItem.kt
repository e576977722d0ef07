/*
 * Builds a Swing radio menu item once and keeps it in step with a toggle command through property
 * listeners. Each of the three command properties is read once for its starting value and then
 * followed for changes.
 */
package org.jallarex.component.menu

import com.macrofocus.common.command.ToggleUICommand
import com.macrofocus.common.properties.PropertyEvent
import com.macrofocus.common.properties.PropertyListener
import javax.swing.JRadioButtonMenuItem
import org.jallarex.component.CPComponent

/**
 * A radio menu item bound to a toggle command: it follows the command's title, enabled and toggle
 * properties, and choosing it executes the command.
 */
class SwingRadioButtonMenuItem(command: ToggleUICommand) : CPComponent {
    /**
     * Throws at construction if the command has no title property; the init block does the same
     * for a missing enabled property.
     */
    override val nativeComponent = JRadioButtonMenuItem(command.titleProperty()!!.value)

    init {
        val menuItem = nativeComponent
        command.titleProperty()!!.addPropertyListener(CPMenu.TitlePropertyListener(menuItem))
        menuItem.isEnabled = command.enabledProperty()!!.value
        command.enabledProperty()!!.addPropertyListener(object : PropertyListener<Boolean> {
            override fun propertyChanged(event: PropertyEvent<Boolean>) {
                menuItem.isEnabled = event.newValue
            }
        })
        // The command receives the menu item as the event source.
        menuItem.addActionListener { e -> command.execute(e.source) }
        // The selection is set before the listener is added, so the item starts in the command's
        // current state instead of waiting for the first change.
        menuItem.isSelected = command.toggleProperty().value
        command.toggleProperty().addPropertyListener(object : PropertyListener<Boolean> {
            override fun propertyChanged(event: PropertyEvent<Boolean>) {
                menuItem.isSelected = event.newValue
            }
        })
    }
}
