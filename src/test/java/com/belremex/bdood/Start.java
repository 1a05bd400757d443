package com.belremex.bdood;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the rental backend stand-in on a loopback port and points the
 * app at it, boots the app from its launcher as a user would, lets it run, and prints the screen it
 * reached with its visible texts; the screen is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Rental backend stand-in on " + Backend.start().baseUrl());
        App app = App.launch();
        app.runUntil(() -> false, Long.getLong("start.ms", 8000));
        Activity screen = app.top();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : App.texts(root))
            System.out.println("  " + text);
        if (root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start-screen.png");
        }
    }
}
