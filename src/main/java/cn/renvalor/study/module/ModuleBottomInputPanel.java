/*
 * Base module bound to the bottomInputBar layout id; subclasses add behaviour on top of it.
 */
package cn.renvalor.study.module;

import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.module.AbstractViewModule;

/**
 * 用法: 在 xml 中指定 id @id/bottomInputBar
 */
@BindLayout(R.id.bottomInputBar)
public class ModuleBottomInputPanel extends AbstractViewModule {

    public ModuleBottomInputPanel() {
    }

    @Override
    public void onViewCreated() {
        // Kept so subclasses such as the comment panel can call super.onViewCreated() and then
        // attach their own handlers.
        super.onViewCreated();
    }
}
