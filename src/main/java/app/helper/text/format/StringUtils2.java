package app.helper.text.format;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.commonsdk.debug.UMLogUtils;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils2 {

    /**
     * Example: value 10, offset 2, factor 3, base 1 gives (10 - 2) * 3 + 1 = 25.
     */
    public static float scaleValue(float value, float offset, float factor, float base) {
        return (value - offset) * factor + base;
    }

    public static String appendViewInfo(RecyclerView recyclerView, StringBuilder sb) {
        // Mutates the caller's builder and returns its full contents, not just the appended part.
        sb.append(recyclerView.toString());
        return sb.toString();
    }

    /**
     * Returns the builder so callers can keep appending.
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
        // Logs only the throwable's toString(), with no stack trace; a null throwable prints
        // "null".
        Log.e(tag, str + throwable);
    }

    public static String concatInt(String str, int value) {
        String sb = str + value;
        return sb;
    }

    public static String concatFragment(String str1, Fragment fragment, String str3) {
        // The fragment contributes its toString().
        String sb = str1 + fragment + str3;
        return sb;
    }

    public static String concatPair(String a, String b) {
        String sb = a + b;
        return sb;
    }

    public static String concatTriple(String a, String b, String c) {
        String sb = a + b + c;
        return sb;
    }

    public static String appendUrl(String url, StringBuilder sb) {
        sb.append(UMLogUtils.makeUrl(url));
        return sb.toString();
    }

    public static String appendPair(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder sb, String str2) {
        // Mutates the caller's builder; the result includes whatever it already held.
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
