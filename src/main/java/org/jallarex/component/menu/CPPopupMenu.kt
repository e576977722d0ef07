package org.jallarex.component.menu

import com.macrofocus.common.command.UICommand
import javax.swing.JComponent
import org.jallarex.component.CPComponent

/**
 * A popup menu of commands, backed by the popup of a [CPMenu] so that its items are bound as the
 * menu binds them.
 */
class CPPopupMenu: CPComponent {
    private val menu = CPMenu("")

    fun add(command: UICommand?) {
        menu.addAction(command)
    }

    fun show(component: CPComponent, x: Int, y: Int) {
        menu.nativeComponent.popupMenu.show(component.nativeComponent, x, y)
    }

    override val nativeComponent: JComponent
        get() = menu.nativeComponent.popupMenu

}
