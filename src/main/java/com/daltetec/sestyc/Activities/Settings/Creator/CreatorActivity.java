/*
 * Shows a creator dashboard loaded from the server. onCreate applies the theme, setupViews binds
 * the containers and the greeting, and init sends a request. Its reply picks one of two panels: a
 * main panel with a banner, an estimated earning and a creator group, or a secondary panel with a
 * title, two messages and an optional request button. A field set from that reply, and updated by
 * the join request, records group membership. Tapping the group action therefore either opens the
 * chat room directly or joins first.
 */
package com.daltetec.sestyc.Activities.Settings.Creator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.CustomToast2;
import app.util.DeeplinkRouter;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.SestycWallet.SestycWalletActivity;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatorActivity extends AppCompatActivity {

	private RelativeLayout mainContainer;
	private LinearLayout secondaryContainer;
	private RelativeLayout loadingContainer;
	private ProgressBar progressBar;
	/**
	 * Set from is_group_member in the init reply and set to true after a successful join, so
	 * joinGroup can skip the join request.
	 */
	private boolean isGroupMember = false;


	private void init() {
		// The loading overlay stays visible until one of the two callbacks hides it.
		loadingContainer.setVisibility(View.VISIBLE);

		JsonRequestBuilder.create(getApplicationContext())
			.setUrl("https://api.example/app/apis/android/creator/init.php")
			.setListener(new JsonRequestBuilder.ResponseListener() {
				@Override
				public void onSuccess(Context appContext, String response) {
					loadingContainer.setVisibility(View.GONE);

					try {
						JSONObject responseData = new JSONObject(response);
						// A result of 1 selects the main panel, and any other value shows the
						// secondary panel instead.
						if (responseData.getInt("result") == 1) {
							mainContainer.setVisibility(View.VISIBLE);
							secondaryContainer.setVisibility(View.GONE);

							TextView message = findViewById(R.id.message);
							ImageView bannerView = findViewById(R.id.bannerView);
							RelativeLayout bannerButton = findViewById(R.id.bannerButton);
							TextView estimatedEarningTitle = findViewById(R.id.estimatedEarningTitle);
							TextView estimatedEarning = findViewById(R.id.estimatedEarning);
							LinearLayout estimatedEarningButton = findViewById(R.id.estimatedEarningButton);

							TextView chatRoomTitle = findViewById(R.id.communityTitle);
							TextView chatRoomMessage = findViewById(R.id.communityMessage);
							ImageView chatRoomPicture = findViewById(R.id.groupPicture);
							TextView chatRoomName = findViewById(R.id.groupName);
							TextView chatRoomDescription = findViewById(R.id.groupDescription);
							TextView chatRoomAction = findViewById(R.id.groupAction);

							// Only the first entry of the message array is shown here, while the
							// secondary panel uses the first two.
							message.setText(responseData.getJSONArray("message").getString(0));

							// Banner Image
							ImageLoader.with(getApplicationContext())
								.setUrl(responseData.getString("banner_image_url"))
								.into(bannerView);

							// Copied into a final local so the click lambda keeps this response's
							// URL.
							final String bannerActionUrl = responseData.getString("banner_action_url");
							bannerButton.setOnClickListener(v -> openBannerLink(bannerActionUrl, v));

							// Estimated Earning
							estimatedEarning.setText(SestycWalletActivity.formatCurrency(getApplicationContext(), responseData.getInt("estimated_earning")));
							estimatedEarningTitle.setText(responseData.getString("estimated_earning_title"));
							estimatedEarningButton.setOnClickListener(v -> openEarningActivity(v));


							// Community
							chatRoomTitle.setText(responseData.getJSONObject("join_group_title").getString(LocaleUtils.getLanguage(getApplicationContext())));
							chatRoomMessage.setText(responseData.getJSONObject("join_group_message").getString(LocaleUtils.getLanguage(getApplicationContext())));
							// Group
							ImageLoader.with(getApplicationContext())
								.setPlaceholder(R.drawable.loading_image)
								.setUrl(responseData.getString("creator_group_picture"))
								.into(chatRoomPicture);
							chatRoomName.setText(responseData.getJSONObject("creator_group_name").getString(LocaleUtils.getLanguage(getApplicationContext())));
							chatRoomDescription.setText(responseData.getJSONObject("creator_group_description").getString(LocaleUtils.getLanguage(getApplicationContext())));
							isGroupMember = responseData.getInt("is_group_member") == 1;

							// Kept final so the action's click handler can pass it to joinGroup
							// later.
							final JSONObject groupData = responseData.getJSONObject("group_data");
							chatRoomAction.setText(responseData.getJSONObject("group_action").getString(LocaleUtils.getLanguage(getApplicationContext())));

							// A JSONException from joinGroup is only printed, so the tap then has
							// no visible effect.
							chatRoomAction.setOnClickListener(v -> {
								try {
									joinGroup(groupData);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							});

						}
						else {
							secondaryContainer.setVisibility(View.VISIBLE);
							mainContainer.setVisibility(View.GONE);

							TextView blankTitle = findViewById(R.id.blankTitle);
							TextView blankMessage = findViewById(R.id.blankMessage);
							TextView blankMessage2 = findViewById(R.id.blankMessage2);

							blankTitle.setText(responseData.getString("title"));
							blankMessage.setText(responseData.getJSONArray("message").getString(0));
							// The message array needs at least two entries here, or getString(1)
							// throws and the connection warning is shown.
							blankMessage2.setText(responseData.getJSONArray("message").getString(1));

							TextView submitButton = findViewById(R.id.submitButton);
							// A can_request value of 1 lets the button email the developer; any
							// other value hides the button.
							if (responseData.getInt("can_request") == 1)
								submitButton.setOnClickListener(v -> contactDeveloper(v));
							else
								submitButton.setVisibility(View.GONE);

						}
					} catch (JSONException e) {
						// Any missing or mistyped field ends parsing here, and views filled before
						// the failure keep their values.
						e.printStackTrace();
						CustomToast2.showConnectionWarning(getApplicationContext());
					}
				}

				@Override
				public void onError(Context appContext, VolleyError error) {
					// On a request error no panel is made visible; only the overlay is hidden.
					loadingContainer.setVisibility(View.GONE);
					CustomToast2.showConnectionWarning(getApplicationContext());
				}
			})
			.send();
	}

	private void openBannerLink(String url, View view) {
		// The url comes from banner_action_url and is passed straight to the deeplink router.
		DeeplinkRouter.openDeeplink(getApplicationContext(), url);
	}

	private void openEarningActivity(View view) {
		startActivity(new Intent(getApplicationContext(), CreatorEarningActivity.class));
	}

	private void joinGroup(JSONObject object) throws JSONException {
		// Members go straight to the chat room using the group data captured from the init reply,
		// without any request.
		if (isGroupMember) {
			startActivity(ChatRoomActivityGroup.createChatRoomIntent(
				getApplicationContext(),
				object.getString("group_id"),
				object.getString("group_name"),
				object.getString("group_picture")
			));
		}
		else {
			// The progress bar covers the join request, and each callback hides it.
			progressBar.setVisibility(View.VISIBLE);

			JsonRequestBuilder.create(getApplicationContext())
				.setUrl("https://api.example/app/apis/android/group/join_group_by_creator.php")
				.setListener(new JsonRequestBuilder.ResponseListener() {
					@Override
					public void onSuccess(Context appContext, String response) {
						progressBar.setVisibility(View.GONE);

						try {
							JSONObject responseData = new JSONObject(response);
							if (responseData.getInt("result") == 1) {
								// Marked as a member so a later tap on the same action opens the
								// chat room without joining again.
								isGroupMember = true;
								// Opens the chat room with the group_data from the join reply, not
								// the object passed in.
								startActivity(ChatRoomActivityGroup.createChatRoomIntent(
									getApplicationContext(),
									responseData.getJSONObject("group_data").getString("group_id"),
									responseData.getJSONObject("group_data").getString("group_name"),
									responseData.getJSONObject("group_data").getString("group_picture")
								));
							}
							else
								CustomToast2.showConnectionWarning(getApplicationContext());
						} catch (JSONException e) {
							e.printStackTrace();
							CustomToast2.showConnectionWarning(getApplicationContext());
						}

					}

					@Override
					public void onError(Context appContext, VolleyError error) {
						progressBar.setVisibility(View.GONE);
						CustomToast2.showConnectionWarning(getApplicationContext());
					}
				})
				.send();

		}



	}

	private void contactDeveloper(View view) {
		// ACTION_SENDTO with a mailto URI asks an email app to compose a message to the developer
		// address.
		startActivity(new Intent(
			Intent.ACTION_SENDTO,
			Uri.parse("mailto:" + "developer@mail.example")
		));
	}


	@SuppressLint("SetTextI18n")
	private void setupViews() {
		ImageView backButton = findViewById(R.id.actionBarBack);
		backButton.setOnClickListener(this::onBackClicked);

		// Used only to read the user name for the greeting.
		UserPrefs userPrefs = new UserPrefs(getApplicationContext());

		mainContainer = findViewById(R.id.mainContainer);
		secondaryContainer = findViewById(R.id.secondaryContainer);
		loadingContainer = findViewById(R.id.loadingContainer);
		progressBar = findViewById(R.id.mainProgressBar);

		TextView userName = findViewById(R.id.userName);
		// The greeting is chosen in code by language, so the Indonesian locale gives "Halo, @name"
		// and any other gives "Hello, @name"; building it by concatenation is what the SetTextI18n
		// suppression covers.
		if (LocaleUtils.isIndonesian(getApplicationContext()))
			userName.setText("Halo, @"+userPrefs.getUserName());
		else
			userName.setText("Hello, @"+userPrefs.getUserName());
	}

	private void onBackClicked(View view) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, so whatever it applies is in effect
		// when the layout is inflated.
		StatusBarHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creator);

		// setupViews must run before init because init and its callbacks use the container and
		// progress fields it assigns.
		setupViews();
		init();

	}
}
