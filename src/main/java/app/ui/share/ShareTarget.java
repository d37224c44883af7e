/*
 * Pairs each share option with its label, icon and target package. AppUtils.shareToApp and
 * shareToOther pin an intent to such a package and fall back to the system chooser when nothing
 * handles it.
 */
package app.ui.share;

import com.Afri24.News.R;

/**
 * The share grid's targets, in the order the grid shows them. ANDROID and SMS need no package.
 */
public enum ShareTarget {
    ANDROID("", R.string.share_android, R.drawable.share_android),
    FACEBOOK("com.facebook.katana", R.string.share_facebook, R.drawable.share_facebook),
    TWITTER("com.twitter.android", R.string.share_twitter, R.drawable.share_twitter),
    WHATSAPP("com.whatsapp", R.string.share_whatsapp, R.drawable.share_whatsapp),
    SMS("", R.string.share_sms, R.drawable.share_sms);

    public final String packageName;
    public final int labelRes;
    public final int iconRes;

    ShareTarget(String packageName, int labelRes, int iconRes) {
        this.packageName = packageName;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }
}
