/*
 * Lists each theme's colour and style resources. The constant's name is what the theme preference
 * stores, so renaming a constant makes a saved choice fall back to the first theme.
 */
package app.ui.theme;

import com.Afri24.News.R;

/**
 * The app's themes in the order the theme dialog shows them; the first is the default.
 */
public enum AppTheme {
    INDIGO(R.color.theme_indigo, R.style.AppTheme_Indigo),
    RED(R.color.theme_red, R.style.AppTheme_Red),
    TEAL(R.color.theme_teal, R.style.AppTheme_Teal),
    AMBER(R.color.theme_amber, R.style.AppTheme_Amber),
    DARK(R.color.theme_dark, R.style.AppTheme_Dark);

    public final int colorRes;
    public final int styleRes;

    AppTheme(int colorRes, int styleRes) {
        this.colorRes = colorRes;
        this.styleRes = styleRes;
    }
}
