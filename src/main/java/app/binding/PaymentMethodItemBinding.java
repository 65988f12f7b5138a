/*
 * Resolves the children of one rv_item_sestyc_wallet_payment_method item, whose root is a
 * MaterialCardView, and exposes them as final fields. inflate builds the item against a parent and
 * passes it to bind, which checks four child ids in order, takes the card itself from the root by
 * cast, and throws naming the first absent id. cardView and getRoot() return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class PaymentMethodItemBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView bankIcon;

  @NonNull
  public final TextView bankName;

  @NonNull
  public final RadioButton bankSelector;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final LinearLayout methodLayout;

  private PaymentMethodItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView bankIcon, @NonNull TextView bankName,
      @NonNull RadioButton bankSelector, @NonNull MaterialCardView cardView,
      @NonNull LinearLayout methodLayout) {
    this.rootView = rootView;
    this.bankIcon = bankIcon;
    this.bankName = bankName;
    this.bankSelector = bankSelector;
    this.cardView = cardView;
    this.methodLayout = methodLayout;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMethodItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout parameters; when attachToParent is
    // true the parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.rv_item_sestyc_wallet_payment_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentMethodItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.bank_icon;
      ImageView bankIcon = ViewBindings.findChildViewById(rootView, id);
      if (bankIcon == null) {
        break missingId;
      }

      id = R.id.bank_name;
      TextView bankName = ViewBindings.findChildViewById(rootView, id);
      if (bankName == null) {
        break missingId;
      }

      id = R.id.bank_selector;
      RadioButton bankSelector = ViewBindings.findChildViewById(rootView, id);
      if (bankSelector == null) {
        break missingId;
      }

      // Cast instead of looked up because the card is the root; it runs after bank_selector is
      // checked, so a non-card root throws ClassCastException before method_layout is examined.
      MaterialCardView cardView = (MaterialCardView) rootView;

      id = R.id.method_layout;
      LinearLayout methodLayout = ViewBindings.findChildViewById(rootView, id);
      if (methodLayout == null) {
        break missingId;
      }

      return new PaymentMethodItemBinding((MaterialCardView) rootView, bankIcon, bankName,
          bankSelector, cardView, methodLayout);
    }
    // Example: with bank_name absent, id keeps R.id.bank_name after the break, so only that name
    // is reported even when method_layout is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
