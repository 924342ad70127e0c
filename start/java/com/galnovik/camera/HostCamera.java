package com.galnovik.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * The host's camera: Robolectric's camera, except that a picture is handed to the JPEG callback as
 * real JPEG bytes after takePicture returns, as a device does. The picture is 640 x 480 with four
 * coloured quarters (red, green / blue, white), so rotation, cropping and filters can be seen. It
 * also reports what a phone camera offers beside Robolectric's defaults: 2 MP and larger picture
 * sizes, an HDR scene mode, torch, continuous focus and zoom.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    @RealObject
    Camera camera;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("max-zoom") == null) {
            parameters.set("picture-size-values", "4000x3000,3264x2448,1920x1080,1280x960,640x480");
            parameters.set("scene-mode-values", "auto,hdr");
            parameters.set("flash-mode-values", "off,auto,on,torch");
            parameters.set("focus-mode-values", "auto,continuous-picture");
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "30");
            parameters.set("zoom", "0");
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture(), camera);
            }
        });
    }

    static byte[] picture() {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color[] quarters = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
        for (int q = 0; q < 4; q++) {
            g.setColor(quarters[q]);
            g.fillRect(q % 2 * 320, q / 2 * 240, 320, 240);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
