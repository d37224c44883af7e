/*
 * Launches MainActivity, waits with idle and saves the news screen as a PNG. It then fires the
 * YouTube item of the navigation menu, accepts the dialog this raises with its positive button,
 * waits again and saves that screen too. picture() draws the whole window decor into a bitmap, so
 * it must run only after the activity has been laid out.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.Afri24.News.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import app.AppTestCase;
import feed.reader.app.ui.activities.MainActivity;

/**
 * The start, not a test: runs the app in Robolectric against the stub server (see TestApp), opens
 * the news screen and the YouTube screen as a person would, and writes a picture of each under
 * target/. Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp();
        idle(3000);
        picture(activity, "target/news-screen.png");

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Runs the item's action through the menu, as a tap on it would, without opening the
        // drawer first.
        navigation.getMenu().performIdentifierAction(R.id.nav_youtube, 0);
        idle(1500);
        // The cast and the click assume the YouTube item has shown a dialog and that it is an
        // AppCompat AlertDialog; otherwise this line throws.
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3000);
        picture(activity, "target/youtube-screen.png");
    }

    static void picture(MainActivity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out;
        // NATIVE graphics mode is what lets draw() put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory and target/ must already exist, or
        // FileOutputStream throws; PNG is lossless, so the quality of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
