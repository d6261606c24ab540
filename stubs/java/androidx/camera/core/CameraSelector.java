// Stand-in for CameraX (not served by the registries here): this host has one, imaginary, camera.
package androidx.camera.core;

public final class CameraSelector {
  public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

  private CameraSelector() {}
}
