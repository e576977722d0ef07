// Stand-in for the outside com.macrofocus.common command library, which can't be had here:
// only the members this project calls, written from its callers. Callers implement these.
package com.macrofocus.common.command

import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.Property

interface Command {
    fun execute()
}

/** A command shown in the user interface, with a title and optional keystroke and icon. */
interface UICommand {
    fun execute(source: Any?)

    fun titleProperty(): Property<String>?

    fun keystrokeProperty(): Property<String?>?

    fun iconProperty(): Property<Any?>?

    fun enabledProperty(): Property<Boolean>?
}

/** A command that is on or off. */
interface ToggleUICommand : UICommand {
    fun toggleProperty(): MutableProperty<Boolean>
}
