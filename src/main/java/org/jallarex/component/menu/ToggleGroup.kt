/*
 * Keeps a set of toggle commands mutually exclusive by listening on each command's toggle
 * property.
 */
package org.jallarex.component.menu

import com.macrofocus.common.command.ToggleUICommand
import com.macrofocus.common.properties.PropertyEvent
import com.macrofocus.common.properties.PropertyListener

/**
 * Groups toggle commands so that at most one is on: turning one on turns the others off.
 */
class ToggleGroup {
    private val commands = ArrayList<ToggleUICommand>()

    fun add(command: ToggleUICommand) {
        commands.add(command)
        command.toggleProperty().addPropertyListener(object : PropertyListener<Boolean> {
            override fun propertyChanged(event: PropertyEvent<Boolean>) {
                // Only a switch to true acts here. The false values that select writes into the
                // other commands also fire this listener, but they are ignored, so no loop arises.
                if (event.newValue) select(command)
            }
        })
        // If a command is already on when it is added, the earlier commands are turned off, so the
        // newest command that is on wins. For example, with A on, adding B while on leaves only B
        // on.
        if (command.toggleProperty().value) select(command)
    }

    private fun select(selected: ToggleUICommand) {
        for (command in commands) {
            if (command !== selected) command.toggleProperty().value = false
        }
    }
}
