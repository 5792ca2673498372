package cn.renvalor.study.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Spells Chinese text in pinyin without tones, e.g. "张三" gives "zhangsan" (from Android 10 on,
 * which has the ICU transliterator; earlier the text comes back as it is).
 */
public class CharacterParser {

    private static CharacterParser instance;

    private final Transliterator transliterator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? Transliterator.getInstance("Han-Latin; Latin-ASCII") : null;

    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String getSelling(String chinese) {
        return transliterator == null ? chinese : transliterator.transliterate(chinese).replace(" ", "");
    }
}
