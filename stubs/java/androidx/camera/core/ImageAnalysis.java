// Stand-in for CameraX (not served by the registries here): hands each frame to the analyzer on
// its executor; frames come from ProcessCameraProvider's stand-in camera.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
  public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

  private Executor executor;
  private Analyzer analyzer;

  public interface Analyzer {
    void analyze(ImageProxy image);
  }

  public void setAnalyzer(Executor executor, Analyzer analyzer) {
    this.executor = executor;
    this.analyzer = analyzer;
  }

  /** Called by the stand-in camera for each frame. */
  public void deliver(ImageProxy image) {
    if (analyzer != null) executor.execute(() -> analyzer.analyze(image));
  }

  public static final class Builder {
    public Builder setBackpressureStrategy(int strategy) {
      return this;
    }

    public ImageAnalysis build() {
      return new ImageAnalysis();
    }
  }
}
