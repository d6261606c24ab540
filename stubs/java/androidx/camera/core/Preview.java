// Stand-in for CameraX (not served by the registries here): this host has no picture to show, so
// the preview has nothing to draw on its surface provider.
package androidx.camera.core;

public final class Preview extends UseCase {
  public interface SurfaceProvider {}

  public void setSurfaceProvider(SurfaceProvider provider) {}

  public static final class Builder {
    public Preview build() {
      return new Preview();
    }
  }
}
