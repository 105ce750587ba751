package cn.net.hz.study.pdu.utils;

/**
 * The app's style: its colours and the drawable names of its icons.
 */
public class Style {
    public static int white1 = 0xFFFFFFFF;
    public static int black1 = 0xFF333333;
    public static int gray1 = 0xFF666666;
    public static int gray2 = 0xFF999999;
    public static int themeA1 = 0xFF1E88E5;

    /** The drawable name of an icon in this style. */
    public String iconStr(String name) {
        return "ic_" + name;
    }
}
