/*
 * Binds the activity_splash layout, a FrameLayout root holding three required TextViews. The
 * inflate overloads hand the inflated tree to bind, which returns a binding only if all three
 * views are found, so its fields are never null. If any view is missing, bind throws a
 * NullPointerException naming its resource.
 */
package br.com.ixledex.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.ixledex.tracker.R;

/** ViewBinding from a layout XML. */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView splashSyncStatus;

  @NonNull
  public final TextView splashTenantName;

  @NonNull
  public final TextView splashVesselName;

  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull TextView splashSyncStatus,
      @NonNull TextView splashTenantName, @NonNull TextView splashVesselName) {
    this.rootView = rootView;
    this.splashSyncStatus = splashSyncStatus;
    this.splashTenantName = splashTenantName;
    this.splashVesselName = splashVesselName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent so that layout params can be built, but never attached by the
    // inflater, so the splash root is returned. When attachToParent is true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Checks run in the order splashSyncStatus, splashTenantName, splashVesselName. If the tenant
    // and vessel views were both missing, id stops at R.id.splashTenantName and only that view is
    // named.
    missingId: {
      id = R.id.splashSyncStatus;
      TextView splashSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (splashSyncStatus == null) {
        break missingId;
      }

      id = R.id.splashTenantName;
      TextView splashTenantName = ViewBindings.findChildViewById(rootView, id);
      if (splashTenantName == null) {
        break missingId;
      }

      id = R.id.splashVesselName;
      TextView splashVesselName = ViewBindings.findChildViewById(rootView, id);
      if (splashVesselName == null) {
        break missingId;
      }

      // Reached only after all three views are found. The root passed to bind must be a
      // FrameLayout, or this cast throws ClassCastException.
      return new ActivitySplashBinding((FrameLayout) rootView, splashSyncStatus, splashTenantName,
          splashVesselName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
