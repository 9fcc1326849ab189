package cn.renrodex.util;

import java.util.regex.Pattern;

/**
 * Input rules of the sign-up, login and profile screens; the screens' messages state them.
 */
public class PatternUtils {
    /** 6-16 letters, digits or symbols, case-sensitive. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");
    /** 2-16 Chinese characters, letters or digits. */
    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9]{2,16}$");
    /** A mainland mobile number: 11 digits starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /** A QQ number: 5-12 digits, no leading 0. */
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,11}$");
    /** A Weibo nickname: 2-30 Chinese characters, letters, digits, "_" or "-". */
    private static final Pattern WEIBO_NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_\\-]{2,30}$");
    private static final int LONG_TITLE_MAX = 200;

    /**
     * Every check rejects null and must match the whole text. "abc12" fails for being five
     * characters, and so does any password with a space, which lies outside 0x21-0x7E.
     */
    public static boolean isPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isNickName(String text) {
        return text != null && NICKNAME.matcher(text).matches();
    }

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /**
     * "10000" passes; "01234" and any 13-digit number fail.
     */
    public static boolean isQQ(String text) {
        return text != null && QQ.matcher(text).matches();
    }

    public static boolean isWeiboNickName(String text) {
        return text != null && WEIBO_NICKNAME.matcher(text).matches();
    }

    /** At most 200 characters. */
    public static boolean isLongTitle(String text) {
        // Unlike the other checks, null passes here: an absent title counts as short enough.
        return text == null || text.length() <= LONG_TITLE_MAX;
    }
}
