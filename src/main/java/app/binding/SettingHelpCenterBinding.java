/*
 * Binds the views of the activity_setting_help_center layout: an action bar with a back icon, a
 * RecyclerView, and a search field together with its TextInputLayout. Either inflate method builds
 * the tree and passes its root to bind. bind looks up the five children in a fixed order and
 * throws a NullPointerException naming the first missing id, so only a complete set reaches the
 * private constructor. The LinearLayout root is reached through getRoot, while every child is a
 * public final field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SettingHelpCenterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final ImageView actionBarBack;

  @NonNull
  public final RecyclerView faqHelpCenterRecyclerView;

  @NonNull
  public final TextInputEditText searchInput;

  @NonNull
  public final TextInputLayout searchInputLayout;

  /**
   * Only bind calls this, after all five lookups have succeeded, so none of the stored views is
   * null.
   */
  private SettingHelpCenterBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull ImageView actionBarBack,
      @NonNull RecyclerView faqHelpCenterRecyclerView, @NonNull TextInputEditText searchInput,
      @NonNull TextInputLayout searchInputLayout) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionBarBack = actionBarBack;
    this.faqHelpCenterRecyclerView = faqHelpCenterRecyclerView;
    this.searchInput = searchInput;
    this.searchInputLayout = searchInputLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingHelpCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation, equivalent to a null parent with attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingHelpCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching; parent, if present, only supplies
    // layout params. Attaching is done by addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_setting_help_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingHelpCenterBinding bind(@NonNull View rootView) {
    // Leaving this block early means a required view is missing; id holds its resource id.
    int id;
    missingId: {
      id = R.id.actionBar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.actionBarBack;
      ImageView actionBarBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBarBack == null) {
        break missingId;
      }

      // bind stores the RecyclerView reference only and sets nothing on it, so its adapter is left
      // to whoever uses this binding.
      id = R.id.faqHelpCenterRecyclerView;
      RecyclerView faqHelpCenterRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (faqHelpCenterRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchInput;
      TextInputEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchInputLayout;
      TextInputLayout searchInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchInputLayout == null) {
        break missingId;
      }

      // The cast expects the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new SettingHelpCenterBinding((LinearLayout) rootView, actionBar, actionBarBack,
          faqHelpCenterRecyclerView, searchInput, searchInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
