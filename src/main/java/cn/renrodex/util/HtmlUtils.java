/*
 * Underlines text by parsing it wrapped in u tags; any markup in text is parsed too.
 */
package cn.renrodex.util;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

	/** 添加下划线 */
	public static Spanned sub(String text) {
		return Html.fromHtml("<u>" + text + "</u>");
	}

}
