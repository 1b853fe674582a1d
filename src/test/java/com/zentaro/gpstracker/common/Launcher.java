/*
 * Boots the app inside a Robolectric JUnit run and reports what its first screen shows. start
 * finds the activity the package declares for the launcher intent, builds and sets it up, then
 * drains the main looper. It then passes the window's decor view to printTexts, which walks the
 * view tree printing visible non-empty texts. It also passes it to writePng, which lays the tree
 * out at a fixed size and renders it to a PNG file.
 */
package com.zentaro.gpstracker.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the phone's stand-in here: Robolectric creates ApplicationEx
 * from the manifest, this starts the manifest's launcher activity, prints the screen's texts and
 * writes the screen to target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // get(0) takes the first matching activity. If none matches, this throws
        // IndexOutOfBoundsException instead of giving a clearer message.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Runs the tasks still queued on the main looper after setup, so the printed texts and the
        // image show the screen after that queued work.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        printTexts(root);
        writePng(root, "target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view stops the walk for its whole subtree, so texts inside a hidden
        // container are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void writePng(View root, String path) throws IOException {
        int width = 480;
        int height = 800;
        // Forces an exact 480 by 800 measure and layout before drawing, so the image size does not
        // depend on the window size the test environment reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + path);
    }
}
