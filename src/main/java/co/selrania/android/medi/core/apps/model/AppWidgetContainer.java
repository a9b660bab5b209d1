/*
 * Plain data holder for a widget card: link, call-to-action text, descriptions, title, and banner
 * and small images.
 */
package co.selrania.android.medi.core.apps.model;

import android.net.Uri;
import android.support.annotation.DrawableRes;

public class AppWidgetContainer {

	public Uri href;
	public String cta;
	public String shortDescription;
	public String longDescription;
	public String title;
	@DrawableRes
	public int bannerImage = -1;
	public String bannerImageUrl = null;
	@DrawableRes
	public int smallImage = -1;
	public String smallImageUrl;

}
