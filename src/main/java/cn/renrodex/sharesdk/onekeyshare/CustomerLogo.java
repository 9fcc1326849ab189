/*
 * Holds one custom share menu entry's image, text and click handler.
 */
package cn.renrodex.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义分享菜单项 */
public class CustomerLogo {

	/** logo图片对象 */
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;

}
