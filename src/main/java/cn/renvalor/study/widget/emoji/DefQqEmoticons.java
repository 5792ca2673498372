package cn.renvalor.study.widget.emoji;

/**
 * The QQ-style emoticon set: "[name]" keys and the emoji each one is shown as. The app has no
 * emoticon images, so an emoticon's id is the Unicode code point of its emoji (see QqFilter).
 */
public class DefQqEmoticons {

    static final String[][] EMOTICONS = {
            {"[微笑]", "🙂"}, {"[撇嘴]", "😕"}, {"[色]", "😍"}, {"[发呆]", "😳"}, {"[得意]", "😎"},
            {"[流泪]", "😢"}, {"[害羞]", "😊"}, {"[闭嘴]", "🤐"}, {"[睡]", "😴"}, {"[大哭]", "😭"},
            {"[尴尬]", "😅"}, {"[发怒]", "😠"}, {"[调皮]", "😜"}, {"[呲牙]", "😁"}, {"[惊讶]", "😮"},
            {"[难过]", "🙁"}, {"[冷汗]", "😓"}, {"[抓狂]", "😫"}, {"[偷笑]", "🤭"}, {"[疑问]", "🤔"},
    };

    /** The id of the emoticon with this key, or 0 when the key is not in this set. */
    public static int imageIdByKey(String key) {
        return idByKey(EMOTICONS, key);
    }

    static int idByKey(String[][] emoticons, String key) {
        for (String[] emoticon : emoticons) {
            if (emoticon[0].equals(key)) {
                return emoticon[1].codePointAt(0);
            }
        }
        return 0;
    }
}
