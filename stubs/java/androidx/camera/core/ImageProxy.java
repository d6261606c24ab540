// Stand-in for CameraX (not served by the registries here): one frame, its first plane holding the
// luminance (Y) of each pixel.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
  int getWidth();

  int getHeight();

  PlaneProxy[] getPlanes();

  @Override
  void close();

  interface PlaneProxy {
    ByteBuffer getBuffer();

    int getRowStride();
  }
}
