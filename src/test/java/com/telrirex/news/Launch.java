/*
 * Starts the home screen and lets it run for three seconds of wall time so images can load. It
 * then prints the action bar title, every drawer row title and every visible news row title, and
 * draws the decor view into target/launch.png. texts walks a view tree depth first and is used by
 * the other tests to read row titles.
 */
package com.telrirex.news;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn -q test -Dtest=Launch): the launcher screen under Robolectric
 * against the stand-in server, printed and drawn to target/launch.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        Activity activity = startHome().get();
        final View content = activity.findViewById(R.id.fragment_container);
        // idleUntil keeps polling until the wall clock passes this deadline, 3000 ms from now,
        // which gives asynchronous image loads time to finish.
        long imagesLoaded = System.currentTimeMillis() + 3000;
        idleUntil(() -> System.currentTimeMillis() > imagesLoaded);
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates each drawer row afresh, so rows not laid
            // out on screen are printed too.
            System.out.println("  " + ((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.nav_title)).getText());
        }
        System.out.println("Rows:");
        for (String title : texts(content, R.id.news_title)) {
            System.out.println("  " + title);
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the Config qualifiers of
        // 360x640dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /** The texts of the shown views with this id under the root. */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // A view that is not VISIBLE ends the walk for its whole subtree, so nothing under a
        // hidden parent is reported.
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Only TextViews with the id count, collected depth first in child order with a parent
        // before its children.
        if (root.getId() == id && root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
