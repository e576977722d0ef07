package org.jallarex.component.menu

import com.macrofocus.common.command.UICommand
import javax.swing.JComponent
import org.jallarex.component.CPComponent

class CPPopupMenu: CPComponent {
    fun add(command: UICommand?) {
    }

    fun show(component: CPComponent, x: Int, y: Int) {
    }

    override val nativeComponent: JComponent
        get() = TODO("Not yet implemented")

}
