/*
 * Binds the activity_sestyc_wallet_donate layout. inflate creates the view tree, and bind checks
 * six child ids in order before building an instance that holds typed, non-null references.
 * getRootView returns the ConstraintLayout root. A missing id makes bind throw a
 * NullPointerException naming the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.R;

public final class ActivitySestycWalletDonateBinding {
	private final ConstraintLayout rootView;
	public final ImageView backNav;
	public final TextView titleWallet;
	/**
	 * A RelativeLayout here, while the wallet binding maps the same toolbar id to a
	 * MaterialToolbar, so code shared between the two screens cannot treat this field as a toolbar
	 * widget.
	 */
	public final RelativeLayout toolbar;
	/**
	 * Typed as LottieAnimationView, so the layout's under_construction_illustration must be that
	 * class or a subclass for the assignment in bind to succeed.
	 */
	public final LottieAnimationView underConstructionIllustration;
	public final TextView underConstructionMsg;
	public final TextView underConstructionSubmsg;
	private ActivitySestycWalletDonateBinding(ConstraintLayout rootView, ImageView backNav,
			TextView titleWallet, RelativeLayout toolbar,
			LottieAnimationView underConstructionIllustration, TextView underConstructionMsg,
			TextView underConstructionSubmsg) {
		this.rootView = rootView;
		this.backNav = backNav;
		this.titleWallet = titleWallet;
		this.toolbar = toolbar;
		this.underConstructionIllustration = underConstructionIllustration;
		this.underConstructionMsg = underConstructionMsg;
		this.underConstructionSubmsg = underConstructionSubmsg;
	}
	/**
	 * Sets id before each lookup so a break leaves it on the failing view. For example, a layout
	 * lacking under_construction_msg throws with a name ending in ":id/under_construction_msg" and
	 * never reaches the constructor.
	 */
	public static ActivitySestycWalletDonateBinding bind(View view) {
		int id;
		// Leaving this block means a required view is missing; id holds the one not found.
		missingId: {
			id = R.id.back_nav;
			ImageView backNav = ViewBindings.findChildViewById(view, id);
			if (backNav == null) {
				break missingId;
			}
			id = R.id.title_wallet;
			TextView titleWallet = ViewBindings.findChildViewById(view, id);
			if (titleWallet == null) {
				break missingId;
			}
			id = R.id.toolbar;
			RelativeLayout toolbar = ViewBindings.findChildViewById(view, id);
			if (toolbar == null) {
				break missingId;
			}
			id = R.id.under_construction_illustration;
			LottieAnimationView underConstructionIllustration = ViewBindings.findChildViewById(view, id);
			if (underConstructionIllustration == null) {
				break missingId;
			}
			id = R.id.under_construction_msg;
			TextView underConstructionMsg = ViewBindings.findChildViewById(view, id);
			if (underConstructionMsg == null) {
				break missingId;
			}
			id = R.id.under_construction_submsg;
			TextView underConstructionSubmsg = ViewBindings.findChildViewById(view, id);
			if (underConstructionSubmsg == null) {
				break missingId;
			}
			return new ActivitySestycWalletDonateBinding((ConstraintLayout) view, backNav, titleWallet,
					toolbar, underConstructionIllustration, underConstructionMsg, underConstructionSubmsg);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	public static ActivitySestycWalletDonateBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}
	public static ActivitySestycWalletDonateBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		// Attachment is done by addView below rather than by the inflater, so bind always receives
		// the layout root and not parent. parent must be non-null when attachToParent is true.
		View view = inflater.inflate(R.layout.activity_sestyc_wallet_donate, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}
	public ConstraintLayout getRootView() {
		return rootView;
	}
}
