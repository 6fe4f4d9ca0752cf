/*
 * Small string helpers for hex parsing, trimmed EditText content and blank checks.
 */
package ne.sc.scadj.util;

import android.widget.EditText;

public class TextUtil {
    public static int parseHex(String hexString) {
        // Strips every "0x", then parses base 16: "0x1F" gives 31. "0X1F" throws
        // NumberFormatException.
        return Integer.parseInt(hexString.replace("0x", ""), 16);
    }
    
    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }
    
    public static boolean isBlank(String str) {
        return (str == null || str.trim().equals(""));
    }
}
