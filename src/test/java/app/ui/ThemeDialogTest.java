/*
 * Tests the themes dialog opened from the drawer. Its grid has one cell per theme, and a check
 * icon marks the current theme, tinted white or, for AMBER, grey_deepen. Picking a cell saves the
 * theme name and brings back MainActivity with the new toolbar color. openThemes measures and lays
 * out the grid by hand, so its cell views exist for check to read.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.Afri24.News.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.AppTestCase;
import app.data.AppPreferences;
import feed.reader.app.ui.activities.MainActivity;

public class ThemeDialogTest extends AppTestCase {

    static GridView openThemes(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_themes, 0);
        idle(200);
        GridView grid = (GridView) ((AlertDialog) ShadowDialog.getLatestDialog()).<android.view.ViewGroup>findViewById(androidx.appcompat.R.id.custom).getChildAt(0);
        // Measuring and laying out at 1000x1000 px creates the cell views, so getChildAt finds all
        // five.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    static ImageView check(GridView grid, int position) {
        // Child index matches adapter position here because all cells fit and the grid is not
        // scrolled.
        return grid.getChildAt(position).findViewById(R.id.icon);
    }

    @Test
    public void pickedThemeIsSavedAndApplied() {
        // Keeps the controller, because after a pick the test reads the activity from it again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        GridView grid = openThemes(activity);
        assertEquals(5, grid.getCount());
        // The current theme sits at position 0 and is the only cell whose check is visible.
        assertEquals(View.VISIBLE, check(grid, 0).getVisibility());
        assertEquals(View.GONE, check(grid, 1).getVisibility());
        assertEquals(ContextCompat.getColor(activity, android.R.color.white), ((PorterDuffColorFilter) check(grid, 0).getColorFilter()).getColor());

        shadowOf(grid).performItemClick(1);
        idle(200);
        // Picking position 1 stores RED, and the toolbar background becomes theme_red.
        assertEquals("RED", AppPreferences.getThemeName(activity));
        MainActivity recreated = controller.get();
        ColorDrawable toolbar = (ColorDrawable) recreated.findViewById(R.id.toolbar).getBackground();
        assertEquals(ContextCompat.getColor(activity, R.color.theme_red), toolbar.getColor());
    }

    @Test
    public void lightThemeGetsDarkCheckIcon() {
        // Written with commit before the app starts, so the screen opens with AMBER and its cell
        // at position 3 shows the grey_deepen check.
        AppPreferences.prefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("theme_app", "AMBER").commit();
        MainActivity activity = startApp();
        GridView grid = openThemes(activity);
        assertEquals(View.VISIBLE, check(grid, 3).getVisibility());
        assertEquals(ContextCompat.getColor(activity, R.color.grey_deepen), ((PorterDuffColorFilter) check(grid, 3).getColorFilter()).getColor());
    }
}
