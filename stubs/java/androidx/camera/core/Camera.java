// Stand-in for CameraX (not served by the registries here): a camera without hardware; its torch
// has nothing to light.
package androidx.camera.core;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class Camera {
  public CameraControl getCameraControl() {
    return new CameraControl();
  }

  public CameraInfo getCameraInfo() {
    return new CameraInfo();
  }

  public static final class CameraControl {
    public ListenableFuture<Void> enableTorch(boolean on) {
      return Futures.immediateFuture(null);
    }
  }

  public static final class CameraInfo {
    public boolean hasFlashUnit() {
      return true;
    }
  }
}
