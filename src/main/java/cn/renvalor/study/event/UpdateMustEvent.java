package cn.renvalor.study.event;

import cn.renvalor.study.model.service3.NewVersion;

/**
 * A new version the user must install.
 */
public class UpdateMustEvent {
    public final NewVersion version;

    public UpdateMustEvent(NewVersion version) {
        this.version = version;
    }
}
