/*
 * Adds a voice list to the file model, with a check that the list is non-null and non-empty.
 */
package cn.renvalor.study.model.service3.common;

import java.util.List;

public class ModelVoices extends ModelFiles{

    public List<Voice> VoiceList;

    public boolean hasVoices() {
        return VoiceList != null && VoiceList.size() > 0;
    }
}
