/*
 * Stand-in for the phone's camera, a device: Robolectric's camera shadow with a lens. A picture
 * taken is a real JPEG of what the lens sees, a 1024x768 scene of four coloured quarters (red top
 * left, green top right, blue bottom left, white bottom right), so that what the app does to it
 * (scaling, rotation) can be seen in the file it saves.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class CameraLens extends ShadowCamera {

    public static final int WIDTH = 1024, HEIGHT = 768;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null)
            shutter.onShutter();
        if (jpeg != null)
            jpeg.onPictureTaken(scene(), camera);
    }

    static byte[] scene() {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        int[] pixels = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++)
                pixels[y * WIDTH + x] = colours[(y < HEIGHT / 2 ? 0 : 2) + (x < WIDTH / 2 ? 0 : 1)];
        Bitmap bitmap = Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
