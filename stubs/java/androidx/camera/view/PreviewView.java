// Stand-in for CameraX's PreviewView (CameraX is not served by the registries here): a plain view
// the layout holds; this host has no camera to show.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
  public PreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
