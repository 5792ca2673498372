package cn.renvalor.study.widget.emoji;

/**
 * The second emoticon set (gestures and symbols), with the same API as DefQqEmoticons.
 */
public class DefTtEmoticons {

    static final String[][] EMOTICONS = {
            {"[赞]", "👍"}, {"[握手]", "🤝"}, {"[胜利]", "✌"}, {"[抱拳]", "🙏"}, {"[拳头]", "👊"},
            {"[OK]", "👌"}, {"[鼓掌]", "👏"}, {"[爱心]", "❤"}, {"[心碎]", "💔"}, {"[玫瑰]", "🌹"},
            {"[蛋糕]", "🎂"}, {"[礼物]", "🎁"}, {"[太阳]", "🌞"}, {"[月亮]", "🌙"}, {"[咖啡]", "☕"},
    };

    /** The id of the emoticon with this key, or 0 when the key is not in this set. */
    public static int imageIdByKey(String key) {
        return DefQqEmoticons.idByKey(EMOTICONS, key);
    }
}
