package com.talvaria.pdfscanner.scannergo.docscanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app under Robolectric as Android does (TalvaRiaApplication, then the
 * manifest's launcher activity, with the storage permission granted as a user would) and saves
 * the main screen as target/main-screen.png. Its name is outside Surefire's default includes, so
 * plain `mvn test` skips it; run it with `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TalvaRiaApplication.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launcher)) {
            shadowOf(Looper.getMainLooper()).idle();
            scenario.onActivity(activity -> save(activity.getWindow().getDecorView(), new File("target/main-screen.png")));
        }
    }

    private static void save(View view, File out) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("main screen saved to " + out.getAbsolutePath());
    }
}
