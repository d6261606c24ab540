/*
 * Turns the activity_main layout into typed references to its 31 identified views plus the
 * ScrollView root. A caller either inflates the layout through one of the inflate overloads or
 * hands an already inflated tree to bind. Both routes end in bind, which looks up every view by ID
 * and builds the object only when all of them are found. Each public field therefore holds a
 * non-null view for the life of the binding, and any absent view makes bind throw instead of
 * returning a partial object.
 */
package br.com.ixledex.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.ixledex.tracker.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/** ViewBinding from a layout XML. */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; it is the same view that was handed to bind, after
   * the cast there to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public view field below is final and set once by the private constructor. Only bind calls
   * that constructor, and only after every lookup succeeded, so none of these fields can be null
   * on a live binding.
   */
  @NonNull
  public final TextView accuracyValue;

  @NonNull
  public final MaterialButton activateButton;

  @NonNull
  public final LinearLayout activationCard;

  @NonNull
  public final TextView activationMessage;

  @NonNull
  public final MaterialButton batteryButton;

  /**
   * Typed as the Material text field editor, so the view with the deviceCodeInput ID in the layout
   * must be that class or a subclass. A plain EditText at that ID would throw ClassCastException
   * at the assignment in bind.
   */
  @NonNull
  public final TextInputEditText deviceCodeInput;

  @NonNull
  public final TextView deviceCodeValue;

  @NonNull
  public final TextView errorValue;

  @NonNull
  public final TextView gpsValue;

  @NonNull
  public final TextView internetValue;

  @NonNull
  public final Spinner intervalSpinner;

  @NonNull
  public final TextView lastSendValue;

  @NonNull
  public final TextView mainMessage;

  @NonNull
  public final MaterialButton openMapButton;

  @NonNull
  public final MaterialButton permissionButton;

  @NonNull
  public final TextView permissionSummary;

  @NonNull
  public final TextView queueValue;

  @NonNull
  public final MaterialButton scanQrButton;

  @NonNull
  public final TextView speedValue;

  @NonNull
  public final MaterialButton startButton;

  @NonNull
  public final TextView statusBadge;

  @NonNull
  public final MaterialButton stopButton;

  @NonNull
  public final TextView subMessage;

  @NonNull
  public final TextView tenantNameValue;

  @NonNull
  public final MaterialButton testServerButton;

  @NonNull
  public final TextInputEditText tokenInput;

  @NonNull
  public final LinearLayout trackerContent;

  @NonNull
  public final MaterialButton unlinkButton;

  @NonNull
  public final MaterialButton updateButton;

  @NonNull
  public final TextView updateStatusValue;

  @NonNull
  public final TextView vesselNameValue;

  /**
   * Private, so instances come only from bind. The parameters arrive in the same alphabetical
   * order as the lookups in bind and are stored without checks, because bind has already rejected
   * any null.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull TextView accuracyValue,
      @NonNull MaterialButton activateButton, @NonNull LinearLayout activationCard,
      @NonNull TextView activationMessage, @NonNull MaterialButton batteryButton,
      @NonNull TextInputEditText deviceCodeInput, @NonNull TextView deviceCodeValue,
      @NonNull TextView errorValue, @NonNull TextView gpsValue, @NonNull TextView internetValue,
      @NonNull Spinner intervalSpinner, @NonNull TextView lastSendValue,
      @NonNull TextView mainMessage, @NonNull MaterialButton openMapButton,
      @NonNull MaterialButton permissionButton, @NonNull TextView permissionSummary,
      @NonNull TextView queueValue, @NonNull MaterialButton scanQrButton,
      @NonNull TextView speedValue, @NonNull MaterialButton startButton,
      @NonNull TextView statusBadge, @NonNull MaterialButton stopButton,
      @NonNull TextView subMessage, @NonNull TextView tenantNameValue,
      @NonNull MaterialButton testServerButton, @NonNull TextInputEditText tokenInput,
      @NonNull LinearLayout trackerContent, @NonNull MaterialButton unlinkButton,
      @NonNull MaterialButton updateButton, @NonNull TextView updateStatusValue,
      @NonNull TextView vesselNameValue) {
    this.rootView = rootView;
    this.accuracyValue = accuracyValue;
    this.activateButton = activateButton;
    this.activationCard = activationCard;
    this.activationMessage = activationMessage;
    this.batteryButton = batteryButton;
    this.deviceCodeInput = deviceCodeInput;
    this.deviceCodeValue = deviceCodeValue;
    this.errorValue = errorValue;
    this.gpsValue = gpsValue;
    this.internetValue = internetValue;
    this.intervalSpinner = intervalSpinner;
    this.lastSendValue = lastSendValue;
    this.mainMessage = mainMessage;
    this.openMapButton = openMapButton;
    this.permissionButton = permissionButton;
    this.permissionSummary = permissionSummary;
    this.queueValue = queueValue;
    this.scanQrButton = scanQrButton;
    this.speedValue = speedValue;
    this.startButton = startButton;
    this.statusBadge = statusBadge;
    this.stopButton = stopButton;
    this.subMessage = subMessage;
    this.tenantNameValue = tenantNameValue;
    this.testServerButton = testServerButton;
    this.tokenInput = tokenInput;
    this.trackerContent = trackerContent;
    this.unlinkButton = unlinkButton;
    this.updateButton = updateButton;
    this.updateStatusValue = updateStatusValue;
    this.vesselNameValue = vesselNameValue;
  }

  /**
   * Returns the ScrollView given to bind. It is set once and never rebuilt, so repeated calls
   * return the same object.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the new tree comes back detached and the caller
   * must add it to a hierarchy itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attachToRoot false, even when attaching, so it returns
    // the layout's own root rather than the parent. Passing parent still lets it build layout
    // params that match the parent's type.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attachment is done by hand after inflation. When attachToParent is true, parent must be
    // non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the tree was attached, bind receives the layout root, so the same ID checks
    // apply on both paths.
    return bind(root);
  }

  /**
   * Can also wrap a tree inflated elsewhere, as long as every required ID exists below rootView
   * and rootView itself is a ScrollView.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each failed lookup breaks straight to the error path after this block, and id keeps the ID
    // of the lookup that failed. The block's last statement returns, so leaving it any other way
    // than by a break is impossible.
    missingId: {
      id = R.id.accuracyValue;
      // ViewBindings.findChildViewById searches the views under rootView, not rootView itself. Its
      // generic result is cast to the declared type on assignment, so a view of the wrong class at
      // this ID throws ClassCastException instead of breaking out.
      TextView accuracyValue = ViewBindings.findChildViewById(rootView, id);
      if (accuracyValue == null) {
        break missingId;
      }

      id = R.id.activateButton;
      MaterialButton activateButton = ViewBindings.findChildViewById(rootView, id);
      if (activateButton == null) {
        break missingId;
      }

      id = R.id.activationCard;
      LinearLayout activationCard = ViewBindings.findChildViewById(rootView, id);
      if (activationCard == null) {
        break missingId;
      }

      id = R.id.activationMessage;
      TextView activationMessage = ViewBindings.findChildViewById(rootView, id);
      if (activationMessage == null) {
        break missingId;
      }

      id = R.id.batteryButton;
      MaterialButton batteryButton = ViewBindings.findChildViewById(rootView, id);
      if (batteryButton == null) {
        break missingId;
      }

      id = R.id.deviceCodeInput;
      TextInputEditText deviceCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (deviceCodeInput == null) {
        break missingId;
      }

      id = R.id.deviceCodeValue;
      TextView deviceCodeValue = ViewBindings.findChildViewById(rootView, id);
      if (deviceCodeValue == null) {
        break missingId;
      }

      id = R.id.errorValue;
      TextView errorValue = ViewBindings.findChildViewById(rootView, id);
      if (errorValue == null) {
        break missingId;
      }

      id = R.id.gpsValue;
      TextView gpsValue = ViewBindings.findChildViewById(rootView, id);
      if (gpsValue == null) {
        break missingId;
      }

      id = R.id.internetValue;
      TextView internetValue = ViewBindings.findChildViewById(rootView, id);
      if (internetValue == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of the ID names, so when several views are missing only
      // the first in that order is reported. For example, if both intervalSpinner and gpsValue
      // were absent, the error would name gpsValue, which is checked earlier.
      id = R.id.intervalSpinner;
      Spinner intervalSpinner = ViewBindings.findChildViewById(rootView, id);
      if (intervalSpinner == null) {
        break missingId;
      }

      id = R.id.lastSendValue;
      TextView lastSendValue = ViewBindings.findChildViewById(rootView, id);
      if (lastSendValue == null) {
        break missingId;
      }

      id = R.id.mainMessage;
      TextView mainMessage = ViewBindings.findChildViewById(rootView, id);
      if (mainMessage == null) {
        break missingId;
      }

      id = R.id.openMapButton;
      MaterialButton openMapButton = ViewBindings.findChildViewById(rootView, id);
      if (openMapButton == null) {
        break missingId;
      }

      id = R.id.permissionButton;
      MaterialButton permissionButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionButton == null) {
        break missingId;
      }

      id = R.id.permissionSummary;
      TextView permissionSummary = ViewBindings.findChildViewById(rootView, id);
      if (permissionSummary == null) {
        break missingId;
      }

      id = R.id.queueValue;
      TextView queueValue = ViewBindings.findChildViewById(rootView, id);
      if (queueValue == null) {
        break missingId;
      }

      id = R.id.scanQrButton;
      MaterialButton scanQrButton = ViewBindings.findChildViewById(rootView, id);
      if (scanQrButton == null) {
        break missingId;
      }

      id = R.id.speedValue;
      TextView speedValue = ViewBindings.findChildViewById(rootView, id);
      if (speedValue == null) {
        break missingId;
      }

      id = R.id.startButton;
      MaterialButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.statusBadge;
      TextView statusBadge = ViewBindings.findChildViewById(rootView, id);
      if (statusBadge == null) {
        break missingId;
      }

      id = R.id.stopButton;
      MaterialButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.subMessage;
      TextView subMessage = ViewBindings.findChildViewById(rootView, id);
      if (subMessage == null) {
        break missingId;
      }

      id = R.id.tenantNameValue;
      TextView tenantNameValue = ViewBindings.findChildViewById(rootView, id);
      if (tenantNameValue == null) {
        break missingId;
      }

      id = R.id.testServerButton;
      MaterialButton testServerButton = ViewBindings.findChildViewById(rootView, id);
      if (testServerButton == null) {
        break missingId;
      }

      id = R.id.tokenInput;
      TextInputEditText tokenInput = ViewBindings.findChildViewById(rootView, id);
      if (tokenInput == null) {
        break missingId;
      }

      id = R.id.trackerContent;
      LinearLayout trackerContent = ViewBindings.findChildViewById(rootView, id);
      if (trackerContent == null) {
        break missingId;
      }

      id = R.id.unlinkButton;
      MaterialButton unlinkButton = ViewBindings.findChildViewById(rootView, id);
      if (unlinkButton == null) {
        break missingId;
      }

      id = R.id.updateButton;
      MaterialButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.updateStatusValue;
      TextView updateStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (updateStatusValue == null) {
        break missingId;
      }

      // This is the last required lookup; passing it means all 31 views were found.
      id = R.id.vesselNameValue;
      TextView vesselNameValue = ViewBindings.findChildViewById(rootView, id);
      if (vesselNameValue == null) {
        break missingId;
      }

      // Only reached when every lookup returned non-null. The cast throws ClassCastException
      // unless the root given to bind is a ScrollView.
      return new ActivityMainBinding((ScrollView) rootView, accuracyValue, activateButton,
          activationCard, activationMessage, batteryButton, deviceCodeInput, deviceCodeValue,
          errorValue, gpsValue, internetValue, intervalSpinner, lastSendValue, mainMessage,
          openMapButton, permissionButton, permissionSummary, queueValue, scanQrButton, speedValue,
          startButton, statusBadge, stopButton, subMessage, tenantNameValue, testServerButton,
          tokenInput, trackerContent, unlinkButton, updateButton, updateStatusValue,
          vesselNameValue);
    }
    // Turns the failed ID into its full resource name for the message. For example, if
    // activationCard were absent while the two views before it were found, id holds
    // R.id.activationCard and the message names br.com.ixledex.tracker:id/activationCard.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException carrying that name, so the caller gets no
    // binding at all rather than one with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
