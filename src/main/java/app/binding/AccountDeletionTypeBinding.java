/*
 * Holds typed references to the account-deletion-type screen's views, so callers use fields
 * instead of repeated ID lookups. Either inflate overload creates the layout and passes its root
 * to bind. bind resolves ten required children by ID and either builds an instance or throws. The
 * constructor is private and only bind calls it, so every public field of an existing instance is
 * non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class AccountDeletionTypeBinding {
  /**
   * Root of the layout that every field below was found under; it is private and reachable only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioGroup accountDeletionTypeGroup;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final MaterialCardView actionBarBack;

  @NonNull
  public final TextView deleteAccountTypeTitle;

  @NonNull
  public final MaterialCardView nextButton;

  @NonNull
  public final TextView nextButtonText;

  @NonNull
  public final MaterialCardView permanentAccountDeleteButton;

  @NonNull
  public final RadioButton permanentDeleteRadio;

  @NonNull
  public final MaterialCardView temporaryAccountDeleteButton;

  @NonNull
  public final RadioButton temporaryDeleteRadio;

  private AccountDeletionTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroup accountDeletionTypeGroup, @NonNull RelativeLayout actionBar,
      @NonNull MaterialCardView actionBarBack, @NonNull TextView deleteAccountTypeTitle,
      @NonNull MaterialCardView nextButton, @NonNull TextView nextButtonText,
      @NonNull MaterialCardView permanentAccountDeleteButton,
      @NonNull RadioButton permanentDeleteRadio,
      @NonNull MaterialCardView temporaryAccountDeleteButton,
      @NonNull RadioButton temporaryDeleteRadio) {
    this.rootView = rootView;
    this.accountDeletionTypeGroup = accountDeletionTypeGroup;
    this.actionBar = actionBar;
    this.actionBarBack = actionBarBack;
    this.deleteAccountTypeTitle = deleteAccountTypeTitle;
    this.nextButton = nextButton;
    this.nextButtonText = nextButtonText;
    this.permanentAccountDeleteButton = permanentAccountDeleteButton;
    this.permanentDeleteRadio = permanentDeleteRadio;
    this.temporaryAccountDeleteButton = temporaryAccountDeleteButton;
    this.temporaryDeleteRadio = temporaryDeleteRadio;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountDeletionTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a container, and false keeps
    // that null parent away from the addView branch.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountDeletionTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached here, even when attachToParent is true; parent only lets the
    // inflater build layout parameters. Attaching separately below means bind always receives this
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_delete_account_type_selection, parent, false);
    // A true flag with a null parent reaches parent.addView and throws NullPointerException, so
    // callers asking for attachment must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountDeletionTypeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the missing
    // view's ID. The return inside the block is reached only when all ten lookups succeed.
    missingId: {
      id = R.id.accountDeletionTypeGroup;
      // findChildViewById returns null when nothing under rootView carries the ID, which is what
      // each check below tests.
      RadioGroup accountDeletionTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (accountDeletionTypeGroup == null) {
        break missingId;
      }

      id = R.id.actionBar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.actionBarBack;
      MaterialCardView actionBarBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBarBack == null) {
        break missingId;
      }

      id = R.id.deleteAccountTypeTitle;
      TextView deleteAccountTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountTypeTitle == null) {
        break missingId;
      }

      id = R.id.nextButton;
      MaterialCardView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.nextButtonText;
      TextView nextButtonText = ViewBindings.findChildViewById(rootView, id);
      if (nextButtonText == null) {
        break missingId;
      }

      id = R.id.permanentAccountDeleteButton;
      MaterialCardView permanentAccountDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (permanentAccountDeleteButton == null) {
        break missingId;
      }

      id = R.id.permanentDeleteRadio;
      RadioButton permanentDeleteRadio = ViewBindings.findChildViewById(rootView, id);
      if (permanentDeleteRadio == null) {
        break missingId;
      }

      id = R.id.temporaryAccountDeleteButton;
      MaterialCardView temporaryAccountDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (temporaryAccountDeleteButton == null) {
        break missingId;
      }

      id = R.id.temporaryDeleteRadio;
      RadioButton temporaryDeleteRadio = ViewBindings.findChildViewById(rootView, id);
      if (temporaryDeleteRadio == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here instead of a missing-view error.
      return new AccountDeletionTypeBinding((ConstraintLayout) rootView, accountDeletionTypeGroup,
          actionBar, actionBarBack, deleteAccountTypeTitle, nextButton, nextButtonText,
          permanentAccountDeleteButton, permanentDeleteRadio, temporaryAccountDeleteButton,
          temporaryDeleteRadio);
    }
    // Turns the numeric ID into its resource name, so the message names the XML entry rather than
    // an integer; for example, a missing next button yields a message ending in the form
    // package:id/nextButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
