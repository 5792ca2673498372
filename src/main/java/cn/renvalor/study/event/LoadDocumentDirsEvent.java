package cn.renvalor.study.event;

import cn.renvalor.study.model.service3.resource.Directory;

import java.util.List;

/**
 * The directory list a document page update returned.
 */
public class LoadDocumentDirsEvent {
    public final List<Directory> directories;

    public LoadDocumentDirsEvent(List<Directory> directories) {
        this.directories = directories;
    }
}
