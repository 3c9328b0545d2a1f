package com.dallemex.citymanager.run;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * "Starts the program" with Robolectric as its host: launches the activity that AndroidManifest.xml
 * declares for MAIN/LAUNCHER (or -Drun.activity=fully.qualified.Name), lets the main looper settle,
 * draws the window's decor view into a Bitmap and saves it as a PNG, and writes the view tree as
 * text beside it.
 *
 * <p>Not part of the normal test run (surefire excludes **&#47;run/**): {@code mvn -B test -Prun}.
 * Properties: -Drun.out=dir (default target/run), -Drun.qualifiers=... (default w360dp-h640dp-xhdpi),
 * -Drun.graphicsMode=NATIVE|LEGACY (default NATIVE: real pixels, needs Robolectric's native
 * runtime; LEGACY writes the view tree only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchRunner {

    @Test
    public void launchAndScreenshot() throws Exception {
        String qualifiers = System.getProperty("run.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);

        Context ctx = ApplicationProvider.getApplicationContext();
        Intent launch;
        String activity = System.getProperty("run.activity", "");
        if (activity.isEmpty()) {
            launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            assertNotNull("AndroidManifest.xml declares no MAIN/LAUNCHER activity", launch);
            activity = launch.getComponent().getClassName();
        } else {
            launch = new Intent().setClassName(ctx, activity);
        }
        Class<? extends Activity> cls = Class.forName(activity).asSubclass(Activity.class);
        File outDir = new File(System.getProperty("run.out", "target/run")).getAbsoluteFile();
        outDir.mkdirs();
        String base = cls.getSimpleName();

        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launch).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = c.get().getWindow().getDecorView();

            File tree = new File(outDir, base + "-views.txt");
            try (PrintWriter w = new PrintWriter(tree, "UTF-8")) {
                dump(root, 0, w);
            }
            System.out.println("[run] launched " + activity + "; view tree -> " + tree);

            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(outDir, base + ".png");
                try (FileOutputStream fos = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                System.out.println("[run] screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + png);
            } else {
                System.out.println("[run] graphics mode is not NATIVE: no screenshot");
            }
        }
    }

    private static void dump(View v, int depth, PrintWriter w) {
        if (v.getVisibility() == View.GONE) return;
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(' ').append(r.toShortString());
        if (v.getVisibility() == View.INVISIBLE) sb.append(" invisible");
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        w.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, w);
        }
    }
}
