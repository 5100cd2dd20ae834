/*
 * Collects command-line tokens in one buffer, with a fixed separator after each token, and returns
 * them as an array. Tokens arrive singly through add, as one command string split with quote
 * handling through the String constructor or addInOneStr, or are spliced in at a character offset
 * through insert. toArray splits on the separator, trims each piece and drops empty ones.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 命令的执行合成器
 */
public class Command {
    /**
     * Raw form, e.g. "-x <@=> mp3 <@=> "; every token, the last included, is followed by the
     * separator.
     */
    StringBuffer sbSrc = new StringBuffer();
    static final String splitStr = " <@=> ";

    public Command(String s) {
        add(commandStrToArrays(s));
    }

    public Command(String... s) {
        add(s);
    }

    /**
     * 把一个命令拆成一条条数组
     * @param commandStr    命令的字符串
     * @return    命令元素列表
     */
    public static List<String> commandStrToList(String commandStr) {
        List<String> l = new ArrayList<>();
        // A quoted run gives its inner text without the quotes, and any other run of non-space
        // characters is taken whole: a "b c" d yields a, b c, d.
        String regex = "\"([^\"]*)\"|(\\S+)";
        Matcher matcher = Pattern.compile(regex).matcher(commandStr);
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                l.add(matcher.group(1));
            } else {
                l.add(matcher.group(2));
            }
        }
        return l;
    }

    public static String[] commandStrToArrays(String commandStr) {
        return commandStrToList(commandStr).toArray(new String[0]);
    }

    public Command addInOneStr(String s) {
        add(commandStrToArrays(s));
        return this;
    }

    public Command add(String... s) {
        for (String s1 : s) {
            sbSrc.append(s1).append(splitStr);
        }
        return this;
    }

    /**
     * index counts characters in the raw buffer, not tokens. str is split on single spaces with no
     * quote handling, and each piece gets a separator on both sides so it stays apart even inside
     * a token; the doubled separators leave empty pieces, which toArray drops.
     */
    public Command insert(int index, String str) {
        String[] arrays = toArray(str, " ");
        StringBuffer sb = new StringBuffer();
        for (String array : arrays) {
            sb.append(splitStr).append(array).append(splitStr);
        }
        sbSrc.insert(index, sb.toString());
        return this;
    }

    public String[] toArray() {
        return toArray(sbSrc.toString(), splitStr);
    }

    public static String[] toArray(String str, String spliter) {
        String[] split = str.split(spliter);
        List<String> list = new ArrayList<>();
        for (String s : split) {
            s = s.trim();
            if (s.length() > 0)
                list.add(s);
        }
        return list.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return sbSrc.toString();
    }

    public String getString() {
        return sbSrc.toString();
    }
}
