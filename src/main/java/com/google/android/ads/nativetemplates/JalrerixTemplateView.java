/*
 * Shows a Google Mobile Ads NativeAd inside one of two template layouts, chosen by the
 * gnt_template_type XML attribute. The constructor inflates the chosen layout into this
 * FrameLayout. onFinishInflate then looks up its child views into fields, and bindNativeAd fills
 * those views from the ad and registers them with the NativeAdView. bindNativeAd depends on those
 * lookups having run, because every view it touches is a field set in onFinishInflate.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.daltetec.sestyc.R;

/**
 * Class that holds a native template view.
 */
public class JalrerixTemplateView extends FrameLayout {

  private int templateType;
  private NativeAdView nativeAdView;
  private TextView primaryText;
  private TextView secondaryText;
  private TextView tertiaryText;
  private RatingBar ratingBar;
  private TextView ctaText;
  private ImageView iconView;
  private MediaView mediaView;
  private NativeAd nativeAd;
  private LinearLayout backgroundLayout;
  private TextView adNotificationText;

  // Styles are not supported; calling this always throws.
  public void setStyles(NativeTemplateStyle styles)
  {
      throwNotSupported();
  }


  public JalrerixTemplateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  private void throwNotSupported() {
    // throw null raises a NullPointerException, so any call to setStyles fails at once.
    throw null;
  }

  /**
   * The three store/advertiser checks exclude each other; together with the case where both values
   * are empty, they cover every combination that bindNativeAd handles.
   */
  private boolean hasStoreAndAdvertiser(NativeAd nativeAd) {
    String store = nativeAd.getStore();
    String advertiser = nativeAd.getAdvertiser();
    return !isNullOrEmpty(advertiser) && !isNullOrEmpty(store);
  }

  private boolean hasAdvertiserOnly(NativeAd nativeAd) {
    String store = nativeAd.getStore();
    String advertiser = nativeAd.getAdvertiser();
    return !isNullOrEmpty(advertiser) && isNullOrEmpty(store);
  }

  private boolean hasStoreOnly(NativeAd nativeAd) {
    String store = nativeAd.getStore();
    String advertiser = nativeAd.getAdvertiser();
    return !isNullOrEmpty(store) && isNullOrEmpty(advertiser);
  }

  private LinearLayout headlineLayout;
  private LinearLayout thirdLineLayout;
  private LinearLayout ctaParentLayout;
  private LinearLayout bodyLayout;


  private void initAttributes(Context context, AttributeSet attrs) {
    // Falls back to the medium template when the attribute is absent. The TypedArray is recycled
    // in finally, so it is released even if reading fails. Inflating with this as the root places
    // the template's views directly under this FrameLayout.
    TypedArray attributeArray =
        context.getTheme().obtainStyledAttributes(attrs, R.styleable.TemplateView, 0, 0);

    try {
      templateType =
          attributeArray.getResourceId(
              R.styleable.TemplateView_gnt_template_type, R.layout.gnt_medium_template_view);
    } finally {
      attributeArray.recycle();
    }

    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(templateType, this);
  }

  /**
   * Binds the given ad to the template views; the dark theme switches the texts to light colors.
   *
   * @param nativeAd NativeAd
   */
  public void bindNativeAd(NativeAd nativeAd, boolean isDarkTheme) {

    // Only the dark theme changes colors; for a light theme the colors currently on the views are
    // left as they are.
    if (isDarkTheme) {
      adNotificationText.setTextColor(getResources().getColor(R.color.color_white));
      primaryText.setTextColor(getResources().getColor(R.color.color_white));
      secondaryText.setTextColor(getResources().getColor(R.color.color_white));
      tertiaryText.setTextColor(getResources().getColor(R.color.color_white));
      ratingBar.setBackgroundColor(getResources().getColor(R.color.secondary_black));
    }

    this.nativeAd = nativeAd;

    String store = nativeAd.getStore();
    String advertiser = nativeAd.getAdvertiser();
    String headline = nativeAd.getHeadline();
    String body = nativeAd.getBody();
    String cta = nativeAd.getCallToAction();
    Double starRating = nativeAd.getStarRating();
    NativeAd.Image icon = nativeAd.getIcon();

    nativeAdView.setCallToActionView(ctaParentLayout);
    nativeAdView.setHeadlineView(headlineLayout);
    nativeAdView.setMediaView(mediaView);

    // Picks what the third line shows and which asset it is registered as. Store only: the store
    // text, registered as the store view. Advertiser only: the advertiser name, with the secondary
    // text at three lines. Both present: the advertiser wins and the secondary text shrinks to one
    // line. Neither: the third line is hidden and left blank. The store variable is reused to hold
    // the chosen third-line text.
    if (hasStoreOnly(nativeAd)) {
      nativeAdView.setStoreView(tertiaryText);
      thirdLineLayout.setVisibility(VISIBLE);
    } else if (hasAdvertiserOnly(nativeAd)) {
      nativeAdView.setAdvertiserView(tertiaryText);
      thirdLineLayout.setVisibility(VISIBLE);
      secondaryText.setLines(3);
      store = advertiser;
    } else if (hasStoreAndAdvertiser(nativeAd)) {
      nativeAdView.setAdvertiserView(tertiaryText);
      thirdLineLayout.setVisibility(VISIBLE);
      secondaryText.setLines(1);
      store = advertiser;
    } else {
      thirdLineLayout.setVisibility(GONE);
      secondaryText.setLines(3);
      store = "";
    }

    primaryText.setText(headline);
    tertiaryText.setText(store);
    ctaText.setText(cta);

    //  Set the secondary view to be the star rating if available.
    if (starRating != null && starRating > 0) {
      secondaryText.setVisibility(View.GONE);
      ratingBar.setVisibility(View.VISIBLE);
      ratingBar.setMax(5);
      ratingBar.setNumStars(5);
      ratingBar.setRating(starRating.floatValue());

      nativeAdView.setStarRatingView(ratingBar);
    } else {
      secondaryText.setText(body);
      secondaryText.setVisibility(View.VISIBLE);

      ratingBar.setVisibility(View.GONE);
      nativeAdView.setBodyView(secondaryText);
    }

    // The body container depends on the body text alone, so with a rating and a non-empty body the
    // container stays visible while the secondary text inside it is hidden.
    if (body == null || body.length() == 0) {
      bodyLayout.setVisibility(View.GONE);
    } else {
      bodyLayout.setVisibility(View.VISIBLE);
    }

    if (icon != null) {
      iconView.setVisibility(VISIBLE);
      iconView.setImageDrawable(icon.getDrawable());
    } else {
      iconView.setVisibility(GONE);
    }

    // The ad is attached last, after every asset view above has been registered with the
    // NativeAdView.
    nativeAdView.setNativeAd(nativeAd);
  }

  public NativeAdView getNativeAdView() {
    return nativeAdView;
  }

  private boolean isNullOrEmpty(String string) {
    return string == null || string.isEmpty();
  }

  /**
   * @return Name of the template type e.g: medium_template
   */
  public String getTemplateTypeName() {
    // Any layout other than the two known templates yields an empty string.
    if (templateType == R.layout.gnt_medium_template_view) {
      return "medium_template";
    } else if (templateType == R.layout.small_template_view) {
      return "small_template";
    }
    return "";
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    nativeAdView = findViewById(R.id.native_ad_view);
    primaryText = findViewById(R.id.primary);
    secondaryText = findViewById(R.id.secondary);
    bodyLayout = findViewById(R.id.body);
    ratingBar = findViewById(R.id.rating_bar);
    tertiaryText = findViewById(R.id.tertiary);
    thirdLineLayout = findViewById(R.id.third_line);
    ctaText = findViewById(R.id.cta);
    iconView = findViewById(R.id.icon);
    mediaView = findViewById(R.id.media_view);
    headlineLayout = findViewById(R.id.headline);
    ctaParentLayout = findViewById(R.id.cta_parent);
    backgroundLayout = findViewById(R.id.background);
    adNotificationText = findViewById(R.id.ad_notification_view);
  }
}
