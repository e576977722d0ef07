package org.jallarex.component.menu

import com.macrofocus.common.command.Command
import com.macrofocus.common.command.ToggleUICommand
import com.macrofocus.common.command.UICommand
import com.macrofocus.common.logging.Logging
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.Property
import com.macrofocus.common.properties.PropertyEvent
import com.macrofocus.common.properties.PropertyListener
import java.awt.Desktop
import java.io.IOException
import java.net.URISyntaxException
import java.net.URL
import javax.swing.ButtonModel
import javax.swing.Icon
import javax.swing.JCheckBoxMenuItem
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JRadioButtonMenuItem
import javax.swing.JSeparator
import javax.swing.KeyStroke
import org.jallarex.component.CPComponent

class CPMenu : CPComponent {
    private var menu: JMenu

    /**
     * Property initializers run before the constructor bodies, so this listener already exists
     * when the property-based constructor registers it.
     */
    private val titleListener: PropertyListener<String> = object : PropertyListener<String> {
        override fun propertyChanged(event: PropertyEvent<String>) {
            nativeComponent.text = event.newValue
        }
    }

    /**
     * Constructs a menu with the given title.
     */
    constructor(title: String) {
        menu = JMenu(title)
    }

    /**
     * Constructs a menu whose title follows the given property.
     */
    constructor(title: Property<String>) {
        menu = JMenu(title.value)
        // The property now holds this listener, which updates this menu's text on every title
        // change.
        title.addPropertyListener(titleListener)
    }

    /**
     * Adds and menu with specified `title` to the end of this menu.
     *
     * @param title the title label for this menu.
     * @return the added submenu.
     */
    fun addMenu(title: String): CPMenu {
        val subMenu = CPMenu(title)
        menu.add(subMenu.nativeComponent)
        return subMenu
    }

    /**
     * Adds and menu with specified `title` to the end of this menu.
     *
     * @param title the title label for this menu.
     * @return the added submenu.
     */
    fun addMenu(title: Property<String>): CPMenu {
        val subMenu = CPMenu(title)
        menu.add(subMenu.nativeComponent)
        return subMenu
    }

    /**
     * Adds an action identified by the given title and keystroke.
     *
     * @param title            The title of this menu item
     * @param keystroke        The keystrokes for the menu item
     * @param command          The command to execute
     */
    fun addAction(title: String?, keystroke: String?, command: Command?) {
        val menuItem = JMenuItem(title)
        // KeyStroke.getKeyStroke returns null for a null or unparsable string, so the item then
        // has no accelerator.
        menuItem.accelerator = KeyStroke.getKeyStroke(keystroke)
        menuItem.addActionListener {
            // A disabled item fires no action from user clicks, so this runs only when command is
            // non-null.
            command!!.execute()
        }
        menuItem.isEnabled = command != null
        menu.add(menuItem)
    }

    /**
     * Adds an action identified by the given command.
     *
     * @param command          The command to execute
     */
    fun addAction(command: UICommand?) {
        val menuItem = createUICommandMenuItem(command)
        menu.add(menuItem)
    }

    /**
     * Creates a menu item for the given command.
     *
     * @param command          The command to execute
     */
    fun createUICommandMenuItem(command: UICommand?): JMenuItem {
        // The command and its title and enabled properties must be non-null, or this throws.
        // Keystroke and icon properties may be null and are then skipped.
        val menuItem = JMenuItem(command!!.titleProperty()!!.value)
        command.titleProperty()!!.addPropertyListener(TitlePropertyListener(menuItem))
        if (command.keystrokeProperty() != null) {
            menuItem.accelerator = KeyStroke.getKeyStroke(command.keystrokeProperty()!!.value)
            command.keystrokeProperty()!!.addPropertyListener(object : PropertyListener<String?> {
                override fun propertyChanged(event: PropertyEvent<String?>) {
                    menuItem.accelerator = KeyStroke.getKeyStroke(event.newValue)
                }
            })
        }
        if (command.iconProperty() != null) {
            // The icon property's current value must be non-null, even though values that are not
            // an Icon are ignored.
            val value = command.iconProperty()!!.value!!
            if (value is Icon) {
                menuItem.icon = value
            }
            command.iconProperty()!!.addPropertyListener(object : PropertyListener<Any?> {
                override fun propertyChanged(event: PropertyEvent<Any?>) {
                    val icon = event.newValue
                    if (icon is Icon) {
                        menuItem.icon = icon
                    }
                }
            })
        }
        menuItem.isEnabled = command.enabledProperty()!!.value!!
        command.enabledProperty()!!.addPropertyListener(object : PropertyListener<Boolean> {
            override fun propertyChanged(event: PropertyEvent<Boolean>) {
                menuItem.isEnabled = event.newValue!!
            }
        })
        // The clicked menu item is passed to the command as the source.
        menuItem.addActionListener { e -> command.execute(e.source) }
        return menuItem
    }

    /**
     * Adds an action identified by the given title and keystroke, followed by ellipsis ("...").
     *
     * @param title            The title of this menu item
     * @param keystroke        The keystroke for the menu item
     * @param command          The command to execute
     */
    fun addEllipsisAction(title: String, keystroke: String?, command: Command?) {
        val menuItem = JMenuItem("$title...")
        menuItem.accelerator = KeyStroke.getKeyStroke(keystroke)
        menuItem.addActionListener {
            command!!.execute()
        }
        menuItem.isEnabled = command != null
        menu.add(menuItem)
    }

    /**
     * Adds an action identified by the given command, followed by ellipsis ("...").
     *
     * @param command          The command to execute
     */
    fun addEllipsisAction(command: UICommand?) {
        // The ellipsis is appended again on every title change. For example, "Open" becomes
        // "Open...".
        val menuItem = JMenuItem("${command!!.titleProperty()!!.value}...")
        command.titleProperty()!!.addPropertyListener(object : PropertyListener<String> {
            override fun propertyChanged(event: PropertyEvent<String>) {
                menuItem.text = "${event.newValue}..."
            }
        })
        if (command.keystrokeProperty() != null) {
            menuItem.accelerator = KeyStroke.getKeyStroke(command.keystrokeProperty()!!.value)
            command.keystrokeProperty()!!.addPropertyListener(object : PropertyListener<String?> {
                override fun propertyChanged(event: PropertyEvent<String?>) {
                    menuItem.accelerator = KeyStroke.getKeyStroke(event.newValue)
                }
            })
        }
        if (command.iconProperty() != null) {
            val value = command.iconProperty()!!.value!!
            if (value is Icon) {
                menuItem.icon = value
            }
            command.iconProperty()!!.addPropertyListener(object : PropertyListener<Any?> {
                override fun propertyChanged(event: PropertyEvent<Any?>) {
                    val icon = event.newValue
                    if (icon is Icon) {
                        menuItem.icon = icon
                    }
                }
            })
        }
        menuItem.isEnabled = command.enabledProperty()!!.value!!
        command.enabledProperty()!!.addPropertyListener(object : PropertyListener<Boolean> {
            override fun propertyChanged(event: PropertyEvent<Boolean>) {
                menuItem.isEnabled = event.newValue!!
            }
        })
        menuItem.addActionListener { e -> command.execute(e.source) }
        menu.add(menuItem)
    }

    /**
     * Adds an action identified by the given command, the command is a check box.
     *
     * @param command          The command to execute
     */
    fun addCheckBox(command: ToggleUICommand?) {
        val menuItem = createToggleUICommandMenuItem(command)
        menu.add(menuItem)
    }

    /**
     * Creates a check box menu item for the given command.
     *
     * @param command          The command to execute
     */
    fun createToggleUICommandMenuItem(command: ToggleUICommand?): JCheckBoxMenuItem {
        val menuItem = JCheckBoxMenuItem(command!!.titleProperty()!!.value)
        command.titleProperty()!!.addPropertyListener(TitlePropertyListener(menuItem))
        if (command.keystrokeProperty() != null) {
            menuItem.accelerator = KeyStroke.getKeyStroke(command.keystrokeProperty()!!.value)
            command.keystrokeProperty()!!.addPropertyListener(object : PropertyListener<String?> {
                override fun propertyChanged(event: PropertyEvent<String?>) {
                    menuItem.accelerator = KeyStroke.getKeyStroke(event.newValue)
                }
            })
        }
        menuItem.isEnabled = command.enabledProperty()!!.value!!
        command.enabledProperty()!!.addPropertyListener(object : PropertyListener<Boolean> {
            override fun propertyChanged(event: PropertyEvent<Boolean>) {
                menuItem.isEnabled = event.newValue!!
            }
        })
        menuItem.addActionListener { e ->
            command.execute(e.source)
        }
        // The toggle property sets the initial check state, and the listener below keeps it in
        // step with later changes.
        menuItem.state = command.toggleProperty().value
        command.toggleProperty().addPropertyListener(object : PropertyListener<Boolean> {
            override fun propertyChanged(event: PropertyEvent<Boolean>) {
                menuItem.state = event.newValue!!
            }
        })
        return menuItem
    }

    /**
     * Adds an action identified by the given title and keystroke, the command is a check box.
     *
     * @param title            The title of this menu item
     * @param keystroke        The keystroke for the menu item
     * @param property         A boolean property that keeps the state of the checkbox.
     */
    fun addCheckBox(title: String, keystroke: String?, property: MutableProperty<Boolean>?) {
        val menuItem = JCheckBoxMenuItem(title)
        menuItem.accelerator = KeyStroke.getKeyStroke(keystroke)
        val model = menuItem.model
        // The coordinator is not stored. It stays in effect through the listeners it registers. A
        // null property leaves the check box unbound.
        BooleanPropertyToggleButtonModelCoordinator(property, model)
        menu.add(menuItem)
    }

    /**
     * Adds a submenu with multiple radio buttons.
     *
     * @param T                The type of the values
     * @param title            The title of this menu item
     * @param property         A property that stores the choice of this menu item
     * @param values           The values to choose from
     */
    fun <T> addRadio(title: String, property: MutableProperty<T>?, vararg values: T) {
        val subMenu = addMenu(title)
        for (value in values) {
            // Each item is labelled with value.toString().
            val menuItem = JRadioButtonMenuItem(value.toString())
            if (property != null) {
                val model = menuItem.model
                // Without a property, the radio items are unbound and nothing keeps them mutually
                // exclusive.
                EqualPropertyToggleButtonModelCoordinator(property, value, model)
            }
            subMenu.nativeComponent.add(menuItem)
        }
        menu.add(subMenu.nativeComponent)
    }

    /**
     * Adds radio button that will be grouped with other radio buttons.
     *
     * @param command          Command to be executed
     * @param group            The radio button group
     */
    fun addRadio(command: ToggleUICommand, group: ToggleGroup) {
        val menuItem = SwingRadioButtonMenuItem(command)
        menu.add(menuItem.nativeComponent)
        group.add(command)
    }

    /**
     * Adds a link.
     *
     * @param property         A string property that stores the text of this link.
     * @param url              The location that opens when the menu item is selected.
     */
    fun addLink(property: Property<String>, url: String?) {
        val menuItem = JMenuItem(property.value)
        menuItem.addActionListener {
            try {
                // A malformed url makes URL throw MalformedURLException, which is an IOException,
                // so it is logged here. A null url disables the item.
                Desktop.getDesktop().browse(URL(url).toURI())
            } catch (e: IOException) {
                Logging.getInstance().process(e)
            } catch (e: URISyntaxException) {
                Logging.getInstance().process(e)
            }
        }
        menuItem.isEnabled = url != null
        menu.add(menuItem)
    }

    /**
     * Appends a separator to the end of the menu.
     */
    fun addSeparator() {
        menu.add(JSeparator())
    }

    /**
     * Removes all menu items for this menu.
     */
    fun removeAll() {
        menu.removeAll()
    }

    /**
     * Returns the encapsulated native component of the interface implementation.
     *
     * @return The Swing component.
     */
    override val nativeComponent: JMenu
        get() = menu

    fun add(menuItem: JMenuItem?) {
        menu.add(menuItem)
    }

    internal class TitlePropertyListener(private val menuItem: JMenuItem) : PropertyListener<String> {
        override fun propertyChanged(event: PropertyEvent<String>) {
            menuItem.text = event.newValue
        }
    }

    /**
     * Two-way binding between a boolean property and a button model. The change listener also
     * fires on arm, press and rollover, and then writes the unchanged selection back.
     */
    class BooleanPropertyToggleButtonModelCoordinator(property: MutableProperty<Boolean>?,
                                                      buttonModel: ButtonModel) {
        init {
            if (property != null) {
                property.addPropertyListener(object : PropertyListener<Boolean> {
                    override fun propertyChanged(event: PropertyEvent<Boolean>) {
                        buttonModel.isSelected = event.newValue!!
                    }
                })
                // The property's current value must be non-null.
                buttonModel.isSelected = property.value!!
                buttonModel.addChangeListener {
                    property.value = buttonModel.isSelected
                }
            }
        }
    }

    /**
     * Matching uses equals (==), so a value equal to the property's value selects the item even
     * when it is another instance, such as "a" built twice.
     */
    class EqualPropertyToggleButtonModelCoordinator<V>(property: MutableProperty<V>, value: V, buttonModel: ButtonModel) {
        init {
            property.addPropertyListener(object : PropertyListener<V> {
                override fun propertyChanged(event: PropertyEvent<V>) {
                    buttonModel.isSelected = event.newValue == value
                }
            })
            buttonModel.isSelected = property.value == value
            buttonModel.addChangeListener {
                // Only selecting writes the property; deselecting leaves it unchanged. The other
                // items then deselect through their property listeners.
                if (buttonModel.isSelected) {
                    property.value = value
                }
            }
        }
    }

    /**
     * A command that can be set up with a view.
     */
    interface ViewCommand<V> : Command {
        /**
         * Gives the command the view it acts on before it is used.
         */
        fun setup(view: V?)
    }
}
