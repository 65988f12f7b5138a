/*
 * Wraps the views of the activity_sestyc_wallet layout so callers reach each widget through a
 * typed final field instead of repeated id lookups. The inflate methods create the view tree and
 * hand it to bind. bind looks up every required child id in a fixed order and only then calls the
 * private constructor, so every instance holds non-null views. If an id is absent, bind stops at
 * the first one and throws a NullPointerException naming it. The root must be a ConstraintLayout,
 * and getRootView returns that same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBindings;
import com.daltetec.sestyc.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Holds one public final reference per bound widget of the wallet screen; none can be reassigned
 * after bind has filled them.
 */
public final class ActivitySestycWalletBinding {
	/**
	 * The view that bind received, kept private and reached through getRootView; every other field
	 * was found inside its subtree.
	 */
	private final ConstraintLayout rootView;
	public final MaterialCardView activityButton;
	public final ImageView activityIcon;
	public final TextView activityText;
	public final TextView amountPendingText;
	public final TextView amountText;
	public final ImageView backNav;
	public final CardView balanceCard;
	public final RelativeLayout bannerAdContainer;
	public final CardView buttonShare;
	public final View divider;
	public final MaterialCardView donationButton;
	public final ImageView donationIcon;
	public final TextView donationText;
	public final MaterialCardView getStartedButton;
	public final TextView historyText;
	public final ViewPager historyView;
	public final ImageView infoIcon;
	public final TextView loTunaiPendingText;
	public final TextView loTunaiTitle;
	public final MagicIndicator magicTabIndicator;
	public final ProgressBar mainWalletLoadingBar;
	public final ImageView nftIllustration;
	public final CardView nftPromoCard;
	public final TextView nftPromoText;
	public final TextView pendingText;
	public final CardView pendingWarningCard;
	public final MaterialCardView seeMoreHistoryButton;
	public final TextView seeMoreText;
	public final CardView shareLoWallet;
	public final TextView startScrollText;
	public final TextView titleWallet;
	public final MaterialToolbar toolbar;
	public final TextView warningTitle;
	public final MaterialCardView withdrawButton;
	public final ImageView withdrawIcon;
	public final TextView withdrawText;
	public final TextView withdrawalAmount;
	public final ImageView woiloLogoIcon;
	/**
	 * Private so that bind is the only way to build an instance, which means each argument has
	 * already passed its null check. Parameters are taken in the same order bind passes them, so
	 * adding a view means changing this list, the field list and the final call in bind together.
	 */
	private ActivitySestycWalletBinding(ConstraintLayout rootView, MaterialCardView activityButton,
			ImageView activityIcon, TextView activityText, TextView amountPendingText,
			TextView amountText, ImageView backNav, CardView balanceCard,
			RelativeLayout bannerAdContainer, CardView buttonShare, View divider,
			MaterialCardView donationButton, ImageView donationIcon, TextView donationText,
			MaterialCardView getStartedButton, TextView historyText, ViewPager historyView,
			ImageView infoIcon, TextView loTunaiPendingText, TextView loTunaiTitle,
			MagicIndicator magicTabIndicator, ProgressBar mainWalletLoadingBar,
			ImageView nftIllustration, CardView nftPromoCard, TextView nftPromoText,
			TextView pendingText, CardView pendingWarningCard,
			MaterialCardView seeMoreHistoryButton, TextView seeMoreText, CardView shareLoWallet,
			TextView startScrollText, TextView titleWallet, MaterialToolbar toolbar,
			TextView warningTitle, MaterialCardView withdrawButton, ImageView withdrawIcon,
			TextView withdrawText, TextView withdrawalAmount, ImageView woiloLogoIcon) {
		this.rootView = rootView;
		this.activityButton = activityButton;
		this.activityIcon = activityIcon;
		this.activityText = activityText;
		this.amountPendingText = amountPendingText;
		this.amountText = amountText;
		this.backNav = backNav;
		this.balanceCard = balanceCard;
		this.bannerAdContainer = bannerAdContainer;
		this.buttonShare = buttonShare;
		this.divider = divider;
		this.donationButton = donationButton;
		this.donationIcon = donationIcon;
		this.donationText = donationText;
		this.getStartedButton = getStartedButton;
		this.historyText = historyText;
		this.historyView = historyView;
		this.infoIcon = infoIcon;
		this.loTunaiPendingText = loTunaiPendingText;
		this.loTunaiTitle = loTunaiTitle;
		this.magicTabIndicator = magicTabIndicator;
		this.mainWalletLoadingBar = mainWalletLoadingBar;
		this.nftIllustration = nftIllustration;
		this.nftPromoCard = nftPromoCard;
		this.nftPromoText = nftPromoText;
		this.pendingText = pendingText;
		this.pendingWarningCard = pendingWarningCard;
		this.seeMoreHistoryButton = seeMoreHistoryButton;
		this.seeMoreText = seeMoreText;
		this.shareLoWallet = shareLoWallet;
		this.startScrollText = startScrollText;
		this.titleWallet = titleWallet;
		this.toolbar = toolbar;
		this.warningTitle = warningTitle;
		this.withdrawButton = withdrawButton;
		this.withdrawIcon = withdrawIcon;
		this.withdrawText = withdrawText;
		this.withdrawalAmount = withdrawalAmount;
		this.woiloLogoIcon = woiloLogoIcon;
	}
	/**
	 * Resolves every required id under the given view with ViewBindings.findChildViewById,
	 * checking each result for null before moving to the next. The order of these checks decides
	 * which id is reported when more than one is absent. The view must have these ids and a
	 * ConstraintLayout root, because it is cast at the end.
	 */
	public static ActivitySestycWalletBinding bind(View view) {
		// Declared before the labeled block because variables declared inside it go out of scope
		// at a break, while the error path after the block still needs this value.
		int id;
		// Leaving this block means a required view is missing; id holds the one not found.
		missingId: {
			// Each step stores the id first and only then looks it up, so a break always leaves id
			// on the view that failed; swapping the two statements would report the previous id
			// instead.
			id = R.id.activity_button;
			MaterialCardView activityButton = ViewBindings.findChildViewById(view, id);
			if (activityButton == null) {
				break missingId;
			}
			id = R.id.activity_icon;
			ImageView activityIcon = ViewBindings.findChildViewById(view, id);
			if (activityIcon == null) {
				break missingId;
			}
			id = R.id.activity_text;
			TextView activityText = ViewBindings.findChildViewById(view, id);
			if (activityText == null) {
				break missingId;
			}
			id = R.id.amount_pending_text;
			TextView amountPendingText = ViewBindings.findChildViewById(view, id);
			if (amountPendingText == null) {
				break missingId;
			}
			id = R.id.amount_text;
			TextView amountText = ViewBindings.findChildViewById(view, id);
			if (amountText == null) {
				break missingId;
			}
			id = R.id.back_nav;
			ImageView backNav = ViewBindings.findChildViewById(view, id);
			if (backNav == null) {
				break missingId;
			}
			id = R.id.balance_card;
			CardView balanceCard = ViewBindings.findChildViewById(view, id);
			if (balanceCard == null) {
				break missingId;
			}
			id = R.id.bannerAdContainer;
			RelativeLayout bannerAdContainer = ViewBindings.findChildViewById(view, id);
			if (bannerAdContainer == null) {
				break missingId;
			}
			id = R.id.buttonShare;
			CardView buttonShare = ViewBindings.findChildViewById(view, id);
			if (buttonShare == null) {
				break missingId;
			}
			id = R.id.divider;
			// Fetched as a plain View, so a view of any type carrying this id satisfies the check.
			View divider = ViewBindings.findChildViewById(view, id);
			if (divider == null) {
				break missingId;
			}
			id = R.id.donation_button;
			MaterialCardView donationButton = ViewBindings.findChildViewById(view, id);
			if (donationButton == null) {
				break missingId;
			}
			id = R.id.donation_icon;
			ImageView donationIcon = ViewBindings.findChildViewById(view, id);
			if (donationIcon == null) {
				break missingId;
			}
			id = R.id.donation_text;
			TextView donationText = ViewBindings.findChildViewById(view, id);
			if (donationText == null) {
				break missingId;
			}
			id = R.id.get_started_button;
			MaterialCardView getStartedButton = ViewBindings.findChildViewById(view, id);
			if (getStartedButton == null) {
				break missingId;
			}
			id = R.id.history_text;
			TextView historyText = ViewBindings.findChildViewById(view, id);
			if (historyText == null) {
				break missingId;
			}
			id = R.id.history_view;
			ViewPager historyView = ViewBindings.findChildViewById(view, id);
			if (historyView == null) {
				break missingId;
			}
			id = R.id.info_icon;
			ImageView infoIcon = ViewBindings.findChildViewById(view, id);
			if (infoIcon == null) {
				break missingId;
			}
			id = R.id.lo_tunai_pending_text;
			TextView loTunaiPendingText = ViewBindings.findChildViewById(view, id);
			if (loTunaiPendingText == null) {
				break missingId;
			}
			id = R.id.lo_tunai_title;
			TextView loTunaiTitle = ViewBindings.findChildViewById(view, id);
			if (loTunaiTitle == null) {
				break missingId;
			}
			id = R.id.magic_tab_indicator;
			MagicIndicator magicTabIndicator = ViewBindings.findChildViewById(view, id);
			if (magicTabIndicator == null) {
				break missingId;
			}
			id = R.id.main_wallet_loading_bar;
			ProgressBar mainWalletLoadingBar = ViewBindings.findChildViewById(view, id);
			if (mainWalletLoadingBar == null) {
				break missingId;
			}
			id = R.id.nft_illustration;
			ImageView nftIllustration = ViewBindings.findChildViewById(view, id);
			if (nftIllustration == null) {
				break missingId;
			}
			id = R.id.nft_promo_card;
			CardView nftPromoCard = ViewBindings.findChildViewById(view, id);
			if (nftPromoCard == null) {
				break missingId;
			}
			id = R.id.nft_promo_text;
			TextView nftPromoText = ViewBindings.findChildViewById(view, id);
			if (nftPromoText == null) {
				break missingId;
			}
			id = R.id.pending_text;
			TextView pendingText = ViewBindings.findChildViewById(view, id);
			if (pendingText == null) {
				break missingId;
			}
			id = R.id.pending_warning_card;
			CardView pendingWarningCard = ViewBindings.findChildViewById(view, id);
			if (pendingWarningCard == null) {
				break missingId;
			}
			id = R.id.see_more_history_button;
			MaterialCardView seeMoreHistoryButton = ViewBindings.findChildViewById(view, id);
			if (seeMoreHistoryButton == null) {
				break missingId;
			}
			id = R.id.see_more_text;
			TextView seeMoreText = ViewBindings.findChildViewById(view, id);
			if (seeMoreText == null) {
				break missingId;
			}
			id = R.id.shareLoWallet;
			CardView shareLoWallet = ViewBindings.findChildViewById(view, id);
			if (shareLoWallet == null) {
				break missingId;
			}
			id = R.id.start_scroll_text;
			TextView startScrollText = ViewBindings.findChildViewById(view, id);
			if (startScrollText == null) {
				break missingId;
			}
			id = R.id.title_wallet;
			TextView titleWallet = ViewBindings.findChildViewById(view, id);
			if (titleWallet == null) {
				break missingId;
			}
			id = R.id.toolbar;
			MaterialToolbar toolbar = ViewBindings.findChildViewById(view, id);
			if (toolbar == null) {
				break missingId;
			}
			id = R.id.warning_title;
			TextView warningTitle = ViewBindings.findChildViewById(view, id);
			if (warningTitle == null) {
				break missingId;
			}
			id = R.id.withdraw_button;
			MaterialCardView withdrawButton = ViewBindings.findChildViewById(view, id);
			if (withdrawButton == null) {
				break missingId;
			}
			id = R.id.withdraw_icon;
			ImageView withdrawIcon = ViewBindings.findChildViewById(view, id);
			if (withdrawIcon == null) {
				break missingId;
			}
			id = R.id.withdraw_text;
			TextView withdrawText = ViewBindings.findChildViewById(view, id);
			if (withdrawText == null) {
				break missingId;
			}
			id = R.id.withdrawal_amount;
			TextView withdrawalAmount = ViewBindings.findChildViewById(view, id);
			if (withdrawalAmount == null) {
				break missingId;
			}
			id = R.id.woilo_logo_icon;
			ImageView woiloLogoIcon = ViewBindings.findChildViewById(view, id);
			if (woiloLogoIcon == null) {
				break missingId;
			}
			// Reached only when all lookups above succeeded. The cast still throws
			// ClassCastException if the given root is not a ConstraintLayout, even though every
			// child was found.
			return new ActivitySestycWalletBinding((ConstraintLayout) view, activityButton, activityIcon,
					activityText, amountPendingText, amountText, backNav, balanceCard, bannerAdContainer,
					buttonShare, divider, donationButton, donationIcon, donationText, getStartedButton,
					historyText, historyView, infoIcon, loTunaiPendingText, loTunaiTitle,
					magicTabIndicator, mainWalletLoadingBar, nftIllustration, nftPromoCard,
					nftPromoText, pendingText, pendingWarningCard, seeMoreHistoryButton, seeMoreText,
					shareLoWallet, startScrollText, titleWallet, toolbar, warningTitle, withdrawButton,
					withdrawIcon, withdrawText, withdrawalAmount, woiloLogoIcon);
		}
		// getResourceName turns the numeric id back into its package:id/entry name. For example,
		// if every lookup up to history_text succeeds but history_view is absent, the message ends
		// in ":id/history_view". Throwing here means callers never receive a partly bound object.
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	/**
	 * Convenience form with no parent and no attachment, so the inflater has no parent from which
	 * to build layout params for the root.
	 */
	public static ActivitySestycWalletBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}
	/**
	 * Inflates activity_sestyc_wallet and binds it. parent, when given, lets the inflater build
	 * layout params for the root even though the root is not attached during inflation.
	 */
	public static ActivitySestycWalletBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		// Always passes false so that attachment, if requested, happens below through addView.
		// With true the inflater would return parent instead of the layout root, and bind would
		// then search and cast the wrong view.
		View view = inflater.inflate(R.layout.activity_sestyc_wallet, parent, false);
		// When attachToParent is true, parent must be non-null, because addView is called on it
		// directly.
		if (attachToParent) {
			parent.addView(view);
		}
		// bind runs after any attachment, so a missing id throws only after the view has already
		// been added to parent.
		return bind(view);
	}
	/**
	 * Returns the same ConstraintLayout that bind received as its root, typed narrower than View
	 * because bind cast it.
	 */
	public ConstraintLayout getRootView() {
		return rootView;
	}
}
