/*
 * Computes the edit distance between two strings with a full dynamic-programming table, and turns
 * it into a similarity ratio by dividing by the longer length.
 */
package cn.renvalor.study.util;

public class Levenshtein {

    /**
     * 说白了就是处理通过插入一个字符、删除一个字符、或者替换一个字符，将字符串从source转换为目标字符串target所用的最小操作数
     *
     * @param source source
     * @param target target
     * @return 返回编辑距离
     */
    public static int distance(String source, String target) {
        int sLen = source.length();
        int tLen = target.length();
        // An empty string is as far from the other string as that string's length, since every
        // character must be inserted or deleted.
        if (sLen == 0) return tLen;

        if (tLen == 0) return sLen;

        // temp[i][j] holds the distance between the first i chars of source and the first j chars
        // of target, so the table is (sLen+1) by (tLen+1).
        int temp[][] = new int[sLen + 1][];

        for (int i = 0; i <= sLen; i++) {
            temp[i] = new int[tLen + 1];
            temp[i][0] = i;// 第一列元素，0为起始占位，1-to-N source下标下移动
        }

        for (int i = 0; i <= tLen; i++)
            temp[0][i] = i;// 填充第一行元素，0为起始占位，1-to-N

        for (int i = 1; i <= sLen; i++) {
            char is = source.charAt(i - 1); // 获取 source 的 字符， 下标下移
            for (int j = 1; j <= tLen; j++) {
                char it = target.charAt(j - 1);// 获取target 的字符， 下标下移
                int cost = (is == it) ? 0 : 1; // 判断任意字符 尾部 是否相同
                int lastLevenshtein = temp[i - 1][j - 1] + cost;// 填充最左上角元素(第一次循环)/尾部字符判定[有效]
                int upLevenshtein = temp[i - 1][j] + 1; // 填充上一行元素
                int leftLevenshtein = temp[i][j - 1] + 1; // 填充左一列元素
                // The diagonal step is a match or a substitution, the upper step deletes from
                // source, and the left step inserts; for example, kitten to sitting ends at 3.
                temp[i][j] = lowerOfThree(lastLevenshtein,upLevenshtein,leftLevenshtein); // 选择三者中的最小值
            }
        }
        return temp[sLen][tLen];
    }

    // 比较 选取最小
    private static int lowerOfThree(int one, int two, int three) {
        int min = one;
        if (two < min) min = two;
        if (three < min) min = three;
        return min;
    }

    // 获取相似度
    public static float percent(String startstr, String endstr){
        // For example, kitten and sitting give 1 - 3/7, about 0.571, and identical strings give 1.
        int maxLen=Math.max(startstr.length(),endstr.length());
        return 1-(float)distance(startstr,endstr)/maxLen;
    }
}
