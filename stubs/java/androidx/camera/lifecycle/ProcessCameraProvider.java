// Stand-in for CameraX's ProcessCameraProvider (not served by the registries here). This host has
// no camera: while bound, it hands the image analysis a frame every 200 ms made from the image
// file that the system property camera.image names (the luminance of its pixels, read with the
// JVM's ImageIO), and no frame when there is no such file.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import javax.imageio.ImageIO;

public final class ProcessCameraProvider {
  private Timer timer;

  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    return Futures.immediateFuture(new ProcessCameraProvider());
  }

  public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    // Binding here first drops any earlier binding, unlike CameraX, which adds these use cases to
    // those already bound.
    unbindAll();
    File file = new File(System.getProperty("camera.image", ""));
    if (file.isFile()) {
      ImageProxy frame = frameOf(file);
      timer = new Timer(true);
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) ((ImageAnalysis) useCase).deliver(frame);
          }
        }
      }, 0, 200);
    }
    owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
      if (event == Lifecycle.Event.ON_DESTROY) unbindAll();
    });
    return new Camera();
  }

  public void unbindAll() {
    if (timer != null) timer.cancel();
    timer = null;
  }

  private static ImageProxy frameOf(File file) {
    BufferedImage image;
    try {
      image = ImageIO.read(file);
    } catch (IOException error) {
      throw new UncheckedIOException(error);
    }
    int width = image.getWidth();
    int height = image.getHeight();
    byte[] luminance = new byte[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int rgb = image.getRGB(x, y);
        int value = (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
        luminance[y * width + x] = (byte) value;
      }
    }
    ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
      @Override
      public ByteBuffer getBuffer() {
        return ByteBuffer.wrap(luminance);
      }

      @Override
      public int getRowStride() {
        return width;
      }
    };
    return new ImageProxy() {
      @Override
      public int getWidth() {
        return width;
      }

      @Override
      public int getHeight() {
        return height;
      }

      @Override
      public PlaneProxy[] getPlanes() {
        return new PlaneProxy[] {plane};
      }

      // Closing does nothing here, and frames keep arriving whether or not the analyzer closes
      // them, unlike CameraX, where an unclosed frame holds back the next.
      @Override
      public void close() {}
    };
  }
}
