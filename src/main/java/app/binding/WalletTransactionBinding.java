/*
 * Binds the wallet transaction screen: a custom action bar with a back icon, plus a TabLayout over
 * a ViewPager for history. inflate creates activity_sestyc_wallet_transaction, and bind resolves
 * the four children, throwing NullPointerException with the resource name of the first one
 * missing. Pairing the tabs with the pager is left to callers; nothing here connects them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

public final class WalletTransactionBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final ImageView backNav;

  /**
   * This is the androidx.viewpager ViewPager, not ViewPager2, so adapters and tab setup must use
   * that class's API.
   */
  @NonNull
  public final ViewPager historyView;

  @NonNull
  public final TabLayout tabLayout;

  private WalletTransactionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull ImageView backNav, @NonNull ViewPager historyView,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.backNav = backNav;
    this.historyView = historyView;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. The view is attached below when asked, and that
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_sestyc_wallet_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletTransactionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Ids mix camelCase (actionBar, tabLayout) and snake_case (back_nav, history_view), and each
      // must match the layout exactly as written.
      id = R.id.actionBar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.back_nav;
      ImageView backNav = ViewBindings.findChildViewById(rootView, id);
      if (backNav == null) {
        break missingId;
      }

      id = R.id.history_view;
      ViewPager historyView = ViewBindings.findChildViewById(rootView, id);
      if (historyView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; otherwise ClassCastException is
      // thrown here.
      return new WalletTransactionBinding((RelativeLayout) rootView, actionBar, backNav,
          historyView, tabLayout);
    }
    // id still holds the id whose lookup returned null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
