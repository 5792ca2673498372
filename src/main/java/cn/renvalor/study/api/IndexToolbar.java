/*
 * Combines Toolbar menu-item clicks with two callbacks that each receive the header Toolbar.
 */
package cn.renvalor.study.api;

import androidx.appcompat.widget.Toolbar;

public interface IndexToolbar extends Toolbar.OnMenuItemClickListener {
    void onSwitchLeave(Toolbar header);
    void onSwitchOver(Toolbar header);
}
