/*
 * Static string helpers used across the library: null and empty checks, equality tests, pattern
 * and character checks, size and traffic formatting, MD5 hex digests, parsing of [[n]] emoji
 * markers into a SpannableStringBuilder, and small concatenation wrappers. Each method works on
 * its arguments alone and no state is kept between calls. Several methods reuse isEmpty, and
 * turnToStr and storageSize2Kb build on the concat helpers at the end of the class.
 */
package com.dalterex.libs.comnutils.utils;

import android.text.SpannableStringBuilder;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.commonsdk.debug.UMLogUtils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {

    /**
     * Represents an empty string "".
     */
    public static final String EMPTY = "";

    /**
     * 以1开头的11位手机号码
     */
    public static final String PATTERN_PHONE_NUMBER_BEGIN = "^1\\d{10}$";

    /**
     * 座机或/和服务电话
     */
    public static final String PATTERN_TELEPHONE_NUMBER = "^0(10|2[0-5789]|\\d{3})\\d{7,8}$";

    /**
     * 字符串置空
     */
    public static String removeNull(String str) {
        //保证返回的不为空
        if (isEmpty(str) || str.equalsIgnoreCase("null")) {
            // Null, empty and the text null in any letter case all become an empty string, e.g.
            // NULL returns "".
            return "";
        }
        return str;
    }

    /**
     * 截取双引号
     */
    public static String removeDoubleQue(String str) {
        if(isEmpty(str)) {
            return EMPTY;
        }

        // One character is cut from each end only when the string starts with a quote and is
        // longer than two characters, so a bare pair of quotes is returned unchanged.
        if (str.startsWith("\"") && str.length() > 2) {
            str = str.substring(1 , str.length() - 1);
        }
        return str;
    }

    /**
     * 转换数组成以delim分隔的字符串
     */
    public static String join(ArrayList<String> in, String delim) {
        StringBuffer s = new StringBuffer();
        if (in == null || in.size() <= 0) {
            return s.toString();
        }

        // Every entry is followed by delim, then the trailing delim is cut by its length; for [a,
        // b] with ", " this builds "a, b, " and returns "a, b".
        for (String entry : in) {
            s.append(entry);
            s.append(delim);
        }
        // 去掉末尾多余的分隔符
        String tail = String.valueOf(delim);
        s.delete(s.length() - tail.length(), s.length());
        return s.toString();
    }

    /**
     * 判断字符串是否 为""或空
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个字符串是否相等，任一为null时返回false
     */
    public static boolean isEqual(String str1, String str2) {
        if (str1 != null && str2 != null) {
            return str1.equals(str2);
        }
        return false;
    }

    /**
     * 判断两个号码是否相同
     * 1.含有区号时比较区号
     * (全部比较) 2.不含有区号时比较 split("-")[1]
     */

    public static boolean isPhoneEqual(String one, String other) {
        if ((one == null) || (other == null)) {
            return false;
        }

        String oneAreaCode = "";
        String oneNumber = one;
        String otherAreaCode = "";
        String otherNumber = other;

        // The number is split at the first dash into area code and number, and parts after a
        // second dash are ignored; a dash with nothing after it, such as 010-, leaves an empty
        // number.
        if (one.contains("-")) {
            String[] temp = one.split("-");
            if (temp.length > 1) {
                oneAreaCode = temp[0];
                oneNumber = temp[1];
            } else {
                oneNumber = "";
            }
        }
        // A missing area code and the text null both count as no area code.
        if (isEmpty(oneAreaCode) || "null".equals(oneAreaCode)) {
            oneAreaCode = "";
        }

        if (other.contains("-")) {
            String temp[] = other.split("-");
            if (temp.length > 1) {
                otherAreaCode = temp[0];
                otherNumber = temp[1];
            } else {
                otherNumber = "";
            }
        }

        if (isEmpty(otherAreaCode) || "null".equals(otherAreaCode)) {
            otherAreaCode = "";
        }

        // Equal area codes, or one side without an area code, fall back to comparing the numbers,
        // so 010-12345678 matches 12345678; two different non-empty area codes never match.
        if (oneAreaCode.equals(otherAreaCode)) {
            return oneNumber.equals(otherNumber);
        } else if (!isEmpty(oneAreaCode) && !isEmpty(otherAreaCode)) {
            return false;
        } else {
            return oneNumber.equals(otherNumber);
        }
    }

    /**
     * 判断两个字符串是否相等
     */
    public static boolean isStrEqual(String str1, String str2) {
        // Null and "" count as the same value here, so isStrEqual(null, "") is true, unlike
        // isEqual.
        if (isEmpty(str1) && !isEmpty(str2)) {
            return false;
        }
        if (!isEmpty(str1) && isEmpty(str2)) {
            return false;
        }
        if (isEmpty(str1) && isEmpty(str2)) {
            return true;
        }
        return str1.equals(str2);
    }

    /**
     * 判断是否是电话号码
     */
    public static boolean isTelephoneNumber(String strPhone) {
        // strPhone must not be null, since it goes straight to the matcher; the whole string must
        // match, e.g. 01012345678 is 0, area 10 and eight digits.
        Pattern pattern = Pattern.compile(PATTERN_TELEPHONE_NUMBER);
        Matcher matcher = pattern.matcher(strPhone);
        return matcher.matches();
    }

    /**
     * 判断字符串是否全为字母
     *
     * @param str  字符串
     * @return     是否全为字母
     */
    public static boolean isLetter(String str) {
        if (isEmpty(str))
            return false;
        int l = str.length();
        // Scans from the last character down, returning true once the index passes 0 and false at
        // the first non-letter.
        do {
            --l;
            if (l < 0)
                return true;
            } while(Character.isLetter(str.charAt(l)));
        return false;
    }

    /**
     * 判断字符是否为数值
     *
     * @param str  字符串
     * @return     是否为数值
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str))
            return false;
        int l = str.length();
        // Same backward scan as isLetter but with Character.isDigit, so -1 and 1.5 are not
        // numeric.
        do {
            --l;
            if (l < 0)
                return true;
            } while(Character.isDigit(str.charAt(l)));
        return false;
    }

    public static String getRandomString(int length){
        String str="qwertyuiopasdfghjklzxcvbnm1234567890QWERTYUIOPASDFGHJKLZXCVBNM";
        Random random=new Random();
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<length;i++){
            int number=random.nextInt(62);//0~61
            sb.append(str.charAt(number));
        }
        // The current time in milliseconds is appended, so the result is longer than length, e.g.
        // 4 random characters plus the timestamp digits.
        return sb.toString() + System.currentTimeMillis();
    }

    public static boolean isAscallChars(String s) {
        if (s == null) {
            return false;
        }

        // The class runs from space to DEL, so tabs and newlines fail while the empty string
        // passes.
        String ascillRegex = "[ -\u007f]*";
        return Pattern.compile(ascillRegex).matcher(s).matches();
    }

    public static boolean isChinese(String s) {
        String reg = "[\\u4e00-\\u9fa5]+";
        // find needs only one character in the range, so abc followed by one Chinese character
        // returns true; s must not be null.
        return Pattern.compile(reg).matcher(s).find();
    }

    // 获取一位小数点的数字
    public static String getOnePointNum(double f) {
        // The leading 0 keeps a zero before the point, and rounding is DecimalFormat's default
        // half-even, e.g. 0.25 gives 0.2; the separator follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        return decimalFormat.format(f);
    }

    // 转换为以MB为单位、千分位分隔的字符串
    public static String storageSize2Mb(long storage) {
        // Example: 1234567890 bytes is about 1177.377 MB. The integer part 1177 gets a comma at
        // length minus 3, giving 1,177. post takes the three characters after the integer digits,
        // .37, so the result is 1,177.37MB. The float's digits are taken in plain notation, so
        // 1000 bytes gives 0.00MB and not digits of 9.5367E-4.
        float temp = storage / 1024.0f / 1024.0f;
        StringBuilder originstr = new StringBuilder(String.valueOf((long) temp));
        int length = originstr.length();
        String post = (new BigDecimal(String.valueOf(temp)).toPlainString() + "000").substring(length).substring(0, 3);
        // One comma is inserted per full group of three digits counted from the right; for 123456,
        // index 3 gives 123,456 and index 0 gives ,123,456, whose leading comma is removed below.
        for (int i = 0; i < length / 3; i++) {
            originstr.insert(length - (i + 1) * 3, ",");
        }
        if (length % 3 == 0) {
            originstr.delete(0, 1);
        }
        return originstr + post + "MB";
    }

    public static String storageSize2Kb(long storage) {
        // Bytes are divided by 1024 as integers, and only one comma is put before the last three
        // digits, e.g. 2048000 bytes gives 2,000KB.
        String sizeTemp = (storage / 1024) + "";
        String finalnow = "";
        if (sizeTemp.length() > 3) {
            String temp2 = sizeTemp.substring(sizeTemp.length() - 3, sizeTemp.length());
            String temp = sizeTemp.substring(0, sizeTemp.length() - 3);
            finalnow = temp + "," + temp2;
        } else {
            finalnow = sizeTemp;
        }
        return concatPair(finalnow, "KB");
    }

    public static String turnToStr(String[] strParams) {
        String returnStr = "";
        if (strParams == null || strParams.length == 0) {
            return returnStr;
        }

        // The first item is copied as is and each later item gets a comma before it, so {a, b}
        // gives a,b and a null item appears as null.
        returnStr = appendPair(new StringBuilder(), strParams[0], "");
        for (int i = 1; i < strParams.length; i++) {
            returnStr = concatBuilder(returnStr, ",").append(strParams[i]).toString();
        }

        return returnStr;
    }

    public static boolean isNetworkUrl(String strUrl) {
        if (isEmpty(strUrl)) {
            return false;
        }
        strUrl = strUrl.toLowerCase();
        if (strUrl.startsWith("http")
                || strUrl.startsWith("rtsp")) {
            return true;
        }
        return false;
    }

    public static String md5hash(String url) {
        byte[] md5hash;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(url.getBytes());
            md5hash = md.digest();
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two hex digits, high nibble then low; masking before the shift
            // stops negative bytes from sign-extending, so the result is 32 lowercase characters.
            // url is encoded with the platform default charset.
            for (byte b : md5hash) {
                sb.append(Integer.toHexString((b & 0xF0) >> 4));
                sb.append(Integer.toHexString((b & 0x0F) >> 0));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static boolean isNumbers(String number) {
        if (number == null || number.length() == 0) {
            return false;
        }
        // 先判断是否含有中间符号
        if (number.contains("-")) {
            // A sign may appear once, only in first place and never alone, so -12 passes while
            // 1-2, --1 and a bare - fail.
            if (number.length() == 1 || number.lastIndexOf("-") != 0) {
                return false;
            }
        }
        if (number.contains("+")) {
            if (number.length() == 1 || number.lastIndexOf("+") != 0) {
                return false;
            }
        }
        // Every character must be a digit or a sign, so decimals such as 1.5 fail.
        for (int i = 0; i < number.length(); i++) {
            if ("+-1234567890".contains(String.valueOf(number.charAt(i)))) {
                continue;
            }
            return false;
        }
        return true;
    }

    public static boolean isContainsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char symbol = source.charAt(i);
            // Returns true at the first char outside the listed ranges, which among chars means
            // the other control characters, the surrogates D800 to DFFF and FFFE or FFFF; source
            // must not be null.
            if (!((symbol == 0x0) ||
                    (symbol == 0x9) ||
                    (symbol == 0xA) ||
                    (symbol == 0xD) ||
                    ((symbol >= 0x20) && (symbol <= 0xD7FF)) ||
                    ((symbol >= 0xE000) && (symbol <= 0xFFFD)) ||
                    ((symbol >= 0x10000) && (symbol <= 0x10FFFF)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * flow is in KB. Digits past the second decimal are cut, not rounded, e.g. 1536 gives 1.50MB
     * and 2097152 gives 2.00G. The MB value is taken in plain notation, so 1 gives 0.00MB.
     */
    public static String convertFlowDataToStr(double flow) {
        String result = "0";
        double m = 1024 * 1024.0d;
        if (flow < m) {
            String mm = new BigDecimal(String.valueOf(flow / 1024)).toPlainString() + "000";
            result = mm.subSequence(0, mm.indexOf(".") + 3) + "MB";
        } else {
            // The G branch keeps the float's integer digits plus three characters, the point and
            // two decimals, with the 000 padding covering short texts, e.g. 3.5 gives 3.5000 and
            // then 3.50G.
            float g = (float) flow / 1024 / 1024;
            String gb = g + "000";
            result = gb.substring(0, String.valueOf((int) g).length() + 3) + "G";
        }
        return result;
    }

    public static void sort(List<String> folderList, final boolean bInc) {
        Collections.sort(folderList, new Comparator<String>() {
            public int compare(String arg0, String arg1) {

                // compareTo uses UTF-16 order, so uppercase sorts before lowercase; bInc false
                // flips the sign, and folderList is sorted in place.
                if (arg0.compareTo(arg1) > 0) {
                    if (bInc) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else if (arg0.compareTo(arg1) < 0) {
                    if (bInc) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    return 0;
                }
            }
        });
    }

    public static String[] transListToStringAry(List<String> mList) {
        // The array is sized to the list, so toArray fills it instead of allocating another.
        String[] sTemp = new String[mList.size()];
        mList.toArray(sTemp);
        return sTemp;
    }

    public static String trimSlash(String sOriginal) {
        return sOriginal.replace("/", "");
    }

    // 去掉所有空白字符
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        // The \s* branch also matches empty runs, which are replaced by nothing, so every
        // whitespace character is removed and not only tabs and newlines.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    public static String stringFilter(String str, int iReserve) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // The listed ASCII and full-width punctuation and spaces are dropped before trimming; the
        // result is cut to iReserve characters, and a zero or negative iReserve keeps the full
        // length.
        String sFilter = m.replaceAll("").trim();
        if (!isEmpty(sFilter))
            if (sFilter.length() > iReserve && iReserve > 0) {
                sFilter = sFilter.substring(0, iReserve);
            }
        return sFilter;
    }

    public static SpannableStringBuilder phraseStr2EmojiText(String buffer) {
        ArrayList<Integer> codes = new ArrayList<Integer>();
        SpannableStringBuilder returnStr = new SpannableStringBuilder();
        if (isEmpty(buffer)) {
            return returnStr;
        }

        boolean flag = false;
        //解析buffer 其他文字直接添加，[[a]]为emoij字符 a为unicode编码的十进制数 并添加
        for (int i = 0, count = buffer.length(); i < count; ) {
            flag = false;
            if ((i + 2) < count && buffer.charAt(i) == '['
                    && buffer.charAt(i + 1) == '[' && buffer.charAt(i + 2) != '[') {
                // Only the first ]] after the marker is used; if its text is not a valid integer
                // or code point, the scan stops and the opening [ is copied as plain text.
                for (int j = i + 2; (j + 1) < count; j++) {
                    if (buffer.charAt(j) == ']' && buffer.charAt(j + 1) == ']') {
                        try {
                            codes.clear();
                            codes.add(Integer.parseInt(buffer.substring(i + 2, j)));
                            int[] emoji = new int[codes.size()];
                            for (int k = 0; k < codes.size(); k++) {
                                emoji[k] = codes.get(k);
                            }
                            for (char item : Character.toChars(emoji[0])) {
                                returnStr.append(item + "");
                            }
                            i = j + 2;
                            flag = true;
                            break;
                        } catch (Exception ex) {
                            break;
                        }
                    }
                }
            }
            if (!flag) {
                returnStr.append(buffer.charAt(i));
                i++;
            }
        }
        return returnStr;
    }

    public static float scaleValue(float value, float offset, float factor, float base) {
        // Linear remap: subtract offset, multiply by factor, add base, e.g. value 10, offset 2,
        // factor 0.5, base 1 gives 5.
        return (value - offset) * factor + base;
    }

    public static String appendViewInfo(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(recyclerView.toString());
        return sb.toString();
    }

    /**
     * Returns a fresh builder so callers such as turnToStr can keep appending; null arguments
     * append as null.
     */
    public static StringBuilder concatBuilder(String str1, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append(str1);
        sb.append(str2);
        return sb;
    }

    public static StringBuilder concatBuilder3(String str1, String str2, String str3) {
        StringBuilder sb = new StringBuilder();
        sb.append(str1);
        sb.append(str2);
        sb.append(str3);
        return sb;
    }

    public static void logError(String str, Throwable throwable, String tag) {
        // The throwable is joined through its toString, so only its class and message reach the
        // log, not its stack trace.
        Log.e(tag, str + throwable);
    }

    public static String concatInt(String str, int value) {
        return str + value;
    }

    public static String concatFragment(String str1, Fragment fragment, String str3) {
        return str1 + fragment + str3;
    }

    public static String concatPair(String a, String b) {
        return a + b;
    }

    public static String concatTriple(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendUrl(String url, StringBuilder sb) {
        // The URL goes through UMLogUtils.makeUrl before being appended; sb itself is changed and
        // its full text is returned.
        sb.append(UMLogUtils.makeUrl(url));
        return sb.toString();
    }

    public static String appendPair(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /**
     * Appends the parser's position description and then str2 to the given builder, and returns
     * the builder's whole text.
     */
    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder sb, String str2) {
        sb.append(xmlPullParser.getPositionDescription());
        sb.append(str2);
        return sb.toString();
    }

    public static StringBuilder newBuilderOf(String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(value);
        return sb;
    }
}
