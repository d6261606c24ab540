/*
 * Binds the activity_qr_scanner layout. The inflate overloads inflate it and pass the tree to
 * bind, which finds the camera preview, three buttons and the message text by ID and only then
 * builds the object, so every field is non-null. The root must be a FrameLayout, and any missing
 * view makes bind throw a NullPointerException naming that view's resource.
 */
package br.com.ixledex.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.ixledex.tracker.R;

import com.google.android.material.button.MaterialButton;

/** ViewBinding from a layout XML. */
public final class ActivityQrScannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the CameraX PreviewView, so the cameraPreview element in the layout must be that
   * class or a subclass. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final MaterialButton closeScannerButton;

  @NonNull
  public final MaterialButton flashButton;

  @NonNull
  public final MaterialButton retryCameraButton;

  @NonNull
  public final TextView scannerMessage;

  private ActivityQrScannerBinding(@NonNull FrameLayout rootView,
      @NonNull PreviewView cameraPreview, @NonNull MaterialButton closeScannerButton,
      @NonNull MaterialButton flashButton, @NonNull MaterialButton retryCameraButton,
      @NonNull TextView scannerMessage) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.closeScannerButton = closeScannerButton;
    this.flashButton = flashButton;
    this.retryCameraButton = retryCameraButton;
    this.scannerMessage = scannerMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the layout's own FrameLayout comes back. When
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_qr_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrScannerBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Lookups run in the order cameraPreview, closeScannerButton, flashButton, retryCameraButton,
    // scannerMessage. When several views are absent, id holds the first of them in that order.
    missingId: {
      id = R.id.cameraPreview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.closeScannerButton;
      MaterialButton closeScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (closeScannerButton == null) {
        break missingId;
      }

      id = R.id.flashButton;
      MaterialButton flashButton = ViewBindings.findChildViewById(rootView, id);
      if (flashButton == null) {
        break missingId;
      }

      id = R.id.retryCameraButton;
      MaterialButton retryCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (retryCameraButton == null) {
        break missingId;
      }

      id = R.id.scannerMessage;
      TextView scannerMessage = ViewBindings.findChildViewById(rootView, id);
      if (scannerMessage == null) {
        break missingId;
      }

      return new ActivityQrScannerBinding((FrameLayout) rootView, cameraPreview, closeScannerButton,
          flashButton, retryCameraButton, scannerMessage);
    }
    // For example, a layout that has the two views before flashButton but lacks flashButton leaves
    // id at R.id.flashButton, and the message names br.com.ixledex.tracker:id/flashButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
