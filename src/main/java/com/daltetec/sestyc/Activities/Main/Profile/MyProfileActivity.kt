/*
 * Runs the signed-in user's own profile screen. The header (picture, names, status, website) is
 * filled at once from UserPrefs. Counts, picture frame and share texts come from a profile
 * request; the last good body is cached in PrefsStore and reused when the request or parsing
 * fails. App bar collapse drives fades of the header and toolbar and a growing top margin on the
 * content. The app bar state is shared with ProfileInitCallback so pull-to-refresh is only
 * re-enabled while fully expanded. Comment sheet callbacks are forwarded to the sheet returned by
 * JalrerixCommentSheet.shownIn. onCreate must create userData, dataCachingHelper and pagerAdapter
 * before the header, pager and request steps that read them.
 */
package com.daltetec.sestyc.Activities.Main.Profile

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager.widget.ViewPager
import app.adapters2.MomentCommentAdapter
import app.binding.ActivityMyProfileBinding
import app.comment.sheet.CommentInputSheet
import app.comment.sheet.JalrerixCommentSheet
import app.dialog2.ConfirmationDialog
import app.intents.NftIntents
import app.profile2.ProfilePagerAdapter
import app.share.ShareProfileBottomSheet
import app.util.CustomToast2
import app.util.DeeplinkRouter
import app.util.ImageLoader
import app.util.JsonRequestBuilder
import app.util.PrefsStore
import app.util.UserPrefs
import app.widgets.SpinnerDrawable
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity
import com.daltetec.sestyc.Activities.Main.Profile.PostCollection.PostCollectionActivity
import com.daltetec.sestyc.Activities.Popularity.PopularityDetailActivity
import com.daltetec.sestyc.Activities.Settings.SettingAccountPrivacyActivity
import com.daltetec.sestyc.Activities.Settings.SettingEditProfileActivity
import com.daltetec.sestyc.Activities.Settings.SettingsActivity
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity
import com.daltetec.sestyc.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import org.json.JSONException
import org.json.JSONObject
import java.util.Objects
import kotlin.math.abs

class MyProfileActivity : AppCompatActivity(), MomentCommentAdapter.CommentActionListener, MomentCommentAdapter.ProfileListener, AppBarLayout.OnOffsetChangedListener, app.sticker.StickerListFragment.StickerSelectListener, gif.GifPickerFragment.GifSelectListener {
    /**
     * Inflated in onCreate. Every view access goes through it, so each callback here assumes
     * onCreate has already run.
     */
    private lateinit var binding: ActivityMyProfileBinding

    // utilities
    private lateinit var userData: UserPrefs
    /**
     * Holds the last fully parsed profile body, keyed by the profile request URL.
     * ProfileInitCallback and handleProfileResponse both read it as a fallback.
     */
    private lateinit var dataCachingHelper: PrefsStore

    // adapter
    private var pagerAdapter: ProfilePagerAdapter? = null

    // profile data
    private var darkMode = false
    /**
     * Set true at the end of refreshProfileView. onCreate already calls that, so the flag is true
     * by the first onResume, and each resume re-reads the prefs and re-checks privacy.
     */
    private var profileLoaded = false
    /**
     * False shows the status cut to 124 characters plus the "more" label. ShowMoreSpan and
     * ShowLessSpan flip it and rebuild the text.
     */
    private var statusExpanded = false

    // share
    private lateinit var shareContent: String
    /**
     * The three share strings are assigned only when a profile body parses. Until then reading
     * them throws, which onAvatarClick catches.
     */
    private lateinit var shareContentNoLink: String
    private lateinit var shareUrl: String

    /**
     * Holds the last reply input sheet. It is replaced on each onReplyRequested.
     */
    private var commentDialog: CommentInputSheet? = null

    // profile visibility
    private var toolbarShown = false
    /**
     * True only when the app bar offset is exactly 0. ProfileInitCallback reads it so that
     * finishing a load does not turn pull-to-refresh back on while the bar is collapsed.
     */
    private var appBarExpanded = true
    /**
     * These flags, together with toolbarShown, record the last fade that was started. Each fade
     * therefore runs once per threshold crossing instead of on every offset event.
     */
    private var mainLayoutShown = true

    /**
     * Each call goes to the comment sheet shown on this screen (JalrerixCommentSheet.shownIn). Calls after
     * destruction are dropped.
     */
    private val commentListener: CommentInputSheet.CommentActionListener = object : CommentInputSheet.CommentActionListener {
        override fun sendComment(commentMessage: String) {
            if (isDestroyed) return
            JalrerixCommentSheet.shownIn(supportFragmentManager).sendText(commentMessage)
        }

        override fun sendReply(commentMessage: String, commentId: Int) {
            if (isDestroyed) return
            JalrerixCommentSheet.shownIn(supportFragmentManager).replyToComment(commentMessage, commentId)
        }

        override fun sendNestedReply(commentMessage: String, commentId: Int) {
            if (isDestroyed) return
            JalrerixCommentSheet.shownIn(supportFragmentManager).replyToCommentFromSheet(commentMessage, commentId)
        }
    }

    /**
     * Re-enables pull to refresh on both outcomes if the app bar is fully expanded. On error it falls back to the last cached body,
     * stored under the request URL as its key. If no cache exists, it shows the connection toast.
     */
    private class ProfileInitCallback(
        private val binding: ActivityMyProfileBinding,
        private val activity: MyProfileActivity,
    ) : JsonRequestBuilder.ResponseListener {
        override fun onSuccess(context: Context, response: String) {
            binding.refreshLayout.isRefreshing = false
            binding.refreshLayout.isEnabled = activity.appBarExpanded
            // false marks the body as fresh, so a parse failure may still fall back to the cache.
            activity.handleProfileResponse(response, false)
        }

        override fun onError(context: Context, error: VolleyError) {
            binding.refreshLayout.isRefreshing = false
            binding.refreshLayout.isEnabled = activity.appBarExpanded

            val cachedResponse = activity.dataCachingHelper.readString("https://api.example/app/apis/android/profile/profile_init_script.php")
            // Any non-empty stored body counts as a cache hit.
            if (cachedResponse.isNotEmpty()) {
                val cached = activity.dataCachingHelper.readString("https://api.example/app/apis/android/profile/profile_init_script.php")
                // true tells handleProfileResponse not to fall back again if the cached body also
                // fails to parse, so there is at most one retry.
                activity.handleProfileResponse(cached, true)
            } else {
                activity.showLoadError()
            }
        }
    }

    /**
     * Shows both lock icons, in the toolbar and in the header, when "private_account" equals "1",
     * and hides both for any other value. A missing key or a request error is only logged, and the
     * icons keep their last state.
     */
    private class PrivateAccountCallback(
        private val binding: ActivityMyProfileBinding,
    ) : JsonRequestBuilder.ResponseListener {
        override fun onSuccess(context: Context, response: String) {
            try {
                val json = JSONObject(response)

                if (json.getString("private_account") == "1") {
                    binding.isPrivateIconToolbar.visibility = View.VISIBLE
                    binding.isPrivateIcon.visibility = View.VISIBLE
                } else {
                    binding.isPrivateIconToolbar.visibility = View.GONE
                    binding.isPrivateIcon.visibility = View.GONE
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        override fun onError(context: Context, error: VolleyError) {
            error.printStackTrace()
        }
    }

    /**
     * Builds the screen from local data first, then starts the network load. The order of steps
     * below matters because later steps read fields set by earlier ones.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup ViewBinding
        binding = ActivityMyProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        userData = UserPrefs(applicationContext)
        dataCachingHelper = PrefsStore(applicationContext)
        // darkMode is true if either the stored preference or the app-wide night mode says so. It
        // must be set before setupViewPager, because getTabIcon picks light or dark icons from it.
        darkMode = userData.isDarkMode || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES

        // The adapter must exist before setupViewPager attaches it to the ViewPager.
        pagerAdapter = ProfilePagerAdapter(supportFragmentManager, applicationContext, userData.userId)

        // Fills the header from UserPrefs right away, without waiting for the network.
        refreshProfileView()
        checkPrivateAccount()
        setupViewPager()

        // set on click listeners
        binding.backButton.setOnClickListener { onBackClick(it) }
        binding.isPrivateIconToolbar.setOnClickListener { onPrivacyClick(it) }
        binding.settingToolbar.setOnClickListener { onSettingsClick(it) }
        binding.setting.setOnClickListener { onSettingsIconClick(it) }
        binding.profileViewToolbar.setOnClickListener { onVisitsClick(it) }
        binding.profileView.setOnClickListener { onVisitorsClick(it) }
        binding.back.setOnClickListener{ onCloseClick(it) }
        binding.refreshLayout.setRefreshDrawable(SpinnerDrawable(applicationContext, binding.refreshLayout))
        binding.refreshLayout.setOnRefreshListener { onRefresh() }
        binding.editProfile.setOnClickListener { onEditProfileClick(it) }
        binding.nftButton.setOnClickListener { onShareClick(it) }
        binding.profileBookMark.setOnClickListener { onPostCollectionClick(it) }

        // listen to app bar offset changes
        binding.appBarLayout.addOnOffsetChangedListener(this)
        // The app bar starts expanded, so the toolbar starts faded out. fadeView only animates
        // alpha; it does not change the view's visibility property.
        fadeView(binding.toolBar, View.INVISIBLE)

        // show the refresh indicator and initialize
        binding.refreshLayout.isRefreshing = true
        // Pull-to-refresh is disabled while the first load runs. ProfileInitCallback stops the
        // spinner and re-enables it on success or error.
        binding.refreshLayout.isEnabled = false
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the pager's pages. scrollToTop uses a safe call on pagerAdapter, so after this
        // it does nothing.
        pagerAdapter?.release()
        pagerAdapter = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Zero and zero remove the exit transition. Both back controls route through here, so they
        // get the same exit.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        if (profileLoaded) {
            // Re-reads dark mode and the header prefs so that values changed in UserPrefs while
            // the user was away show up. The new darkMode only reaches the tab icons on the next
            // updateTabs call, which happens on a page change.
            darkMode = userData.isDarkMode || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
            refreshProfileView()
            checkPrivateAccount()
        }
    }

    // A sticker or GIF picked in the input sheet of a video's comments goes to the shown comment sheet.
    override fun onStickerSelected(stickerUrl: String) {
        if (isDestroyed) return
        JalrerixCommentSheet.shownIn(supportFragmentManager).sendSticker(stickerUrl)
    }

    override fun onGifSelected(gifUrl: String) {
        if (isDestroyed) return
        JalrerixCommentSheet.shownIn(supportFragmentManager).sendGif(gifUrl)
    }

    override fun onCommentLiked(position: Int) {
        if (isDestroyed) return
        // The position is passed through unchanged to the shown sheet.
        JalrerixCommentSheet.shownIn(supportFragmentManager).likeComment(position)
    }

    override fun onCommentUnliked(position: Int) {
        if (isDestroyed) return
        JalrerixCommentSheet.shownIn(supportFragmentManager).unlikeComment(position)
    }

    // A sticker tapped in a comment sheet opens its detail, as on the other screens that host the sheet.
    override fun onStickerDataLoaded(stickerData: JSONObject, coinCount: Int) {
        try {
            val intent = Intent(this, SestycStickerDetailActivity::class.java)
            intent.putExtra("sticker_id", stickerData.getString("sticker_id"))
            intent.putExtra("sticker_thumbnail", stickerData.getString("sticker_thumbnail"))
            intent.putExtra("sticker_name", stickerData.getString("sticker_name"))
            intent.putExtra("sticker_creator", stickerData.getString("sticker_creator"))
            // getString or getInt throws if a key is missing. The catch then drops the whole
            // navigation.
            intent.putExtra("sticker_price", stickerData.getInt("sticker_price"))
            intent.putExtra("current_coin", coinCount)
            // sticker_owned becomes a boolean: 1 maps to true, and any other number maps to false.
            intent.putExtra("sticker_owned", stickerData.getInt("sticker_owned") == 1)
            startActivityForResult(intent, 102)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for confirmation using the delete-comment strings. On confirm it deletes commentId in
     * the shown sheet; cancel does nothing.
     */
    override fun onRepliesExpanded(commentId: Int) {
        val confirmTitle = getString(R.string.delete_comment_title)
        val confirmMessage = getString(R.string.delete_comment_message)
        val dialog: Dialog = ConfirmationDialog(this, confirmTitle, confirmMessage, object : ConfirmationDialog.ConfirmationListener {
                override fun onConfirmed() {
                    if (isDestroyed) return
                    JalrerixCommentSheet.shownIn(supportFragmentManager).deleteComment(commentId)
                }

                override fun onCancelled() {
                }
            })

        // The dialog is shown only if it has a window, after that window's background is made
        // transparent.
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

    /**
     * Opens a reply input sheet for the comment at position. The display name is read from the
     * shown comment sheet, and commentListener is passed so the sent text comes back through
     * sendReply or sendNestedReply.
     */
    override fun onReplyRequested(position: Int) {
        if (isDestroyed) return

        val tag = JalrerixCommentSheet().getTag()
        val sheet: CommentInputSheet = CommentInputSheet(
            this,
            commentListener,
            true,
            false,
            JalrerixCommentSheet.shownIn(supportFragmentManager).getCommentDisplayName(position),
            position
        )
        commentDialog = sheet
        commentDialog?.show(supportFragmentManager, tag)
    }

    /**
     * Parses a profile body and applies it to the header. Fields are applied in order, so if a
     * later key is missing, the values set before it stay on screen.
     */
    private fun handleProfileResponse(response: String, isFromCache: Boolean) {
        try {
            val profile = JSONObject(response)

            // Each share object is keyed by the language code from R.string.lang. A missing
            // language key throws and leads to the fallback below.
            shareContent = profile.getJSONObject("share_content")
                .getString(getString(R.string.lang))

            shareContentNoLink = profile.getJSONObject("share_content_no_link")
                .getString(getString(R.string.lang))

            shareUrl = profile.getJSONObject("share_url")
                .getString(getString(R.string.lang))

            setPostCount(profile.getInt("post_count"))
            setFollowerCount(profile.getInt("followers"))
            setFollowingCount(profile.getInt("followings"))
            setPopularity(profile.getInt("popularity"))
            // Only the integer 1 shows the verified badge.
            setVerifiedVisibility(profile.getInt("is_verified") == 1)

            val pictureFrame = profile.getString("picture_frame")
            loadPictureFrame(pictureFrame)

            // The body is cached only after every field above parsed. A body with any missing or
            // mistyped field is never stored.
            dataCachingHelper.writeString("https://api.example/app/apis/android/profile/profile_init_script.php", response)
        } catch (e: JSONException) {
            e.printStackTrace()
            // Only a fresh body falls back to the cache. A failing cached body stops here, which
            // prevents endless recursion.
            if (!isFromCache) {
                val cachedResponse = dataCachingHelper.readString("https://api.example/app/apis/android/profile/profile_init_script.php")
                if (cachedResponse.isNotEmpty()) {
                    val cached = dataCachingHelper.readString("https://api.example/app/apis/android/profile/profile_init_script.php")
                    handleProfileResponse(cached, true)
                } else {
                    showLoadError()
                }
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException is only logged, with no cache fallback.
            e.printStackTrace()
        }
    }

    /**
     * verticalOffset is 0 when the bar is fully expanded and moves toward minus totalScrollRange
     * as it collapses, so factor runs from 0 to 1. For example, with a range of 600 and an offset
     * of -240, factor is 0.4: the header is faded out (0.3 or more), the toolbar stays hidden
     * (below 0.6), and the content margin is 0.4 of the action bar height. With a range of 0,
     * factor is NaN, both comparisons are false, and the margin becomes 0.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        appBarExpanded = verticalOffset == 0
        binding.refreshLayout.setEnabled(appBarExpanded)
        val scrollRange = appBarLayout.totalScrollRange
        val factor = abs(verticalOffset.toDouble()).toFloat() / scrollRange

        updateMainVisibility(factor)
        updateToolbarVisibility(factor)
    }

    private fun updateMainVisibility(factor: Float) {
        // At 0.3 the header fades out; below it, it fades back in. The flag ensures each fade
        // starts only once per crossing.
        if (factor >= 0.3f) {
            if (mainLayoutShown) {
                fadeView(binding.mainLinearLayout, View.GONE)
                mainLayoutShown = false
            }
        } else {
            if (!mainLayoutShown) {
                fadeView(binding.mainLinearLayout, View.VISIBLE)
                mainLayoutShown = true
            }
        }
    }

    /**
     * The content top margin grows linearly from 0 to one action bar height as the bar collapses.
     * For example, with an action bar of 168 px and factor 0.5, the margin is 84 px. If the theme
     * has no actionBarSize, the margin is left as it was.
     */
    private fun updateToolbarVisibility(factor: Float) {
        val typedValue = TypedValue()

        if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                resources.displayMetrics
            )
            val maxOffset = actionBarHeight
            val offset = (maxOffset * factor).toInt()
            binding.contentLayout.setContentTopMargin(offset)
        }

        // The toolbar appears only at 0.6, later than the header hides at 0.3. Between 0.3 and 0.6
        // neither is shown.
        if (factor >= 0.6f) {
            if (!toolbarShown) {
                fadeView(binding.toolBar, View.VISIBLE)
                toolbarShown = true
            }
        } else {
            if (toolbarShown) {
                fadeView(binding.toolBar, View.GONE)
                toolbarShown = false
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshProfileView() {
        // Both pictures load the same URL, built from the stored picture name. Without a stored
        // name, both show the default image.
        if (userData.displayPicture.isNotEmpty()) {
            ImageLoader.with(applicationContext)
                .setUrl("https://cdn.example/media/display-picture/${userData.displayPicture}")
                .setPlaceholder(R.drawable.loading_image)
                .into(binding.displayPicture)
            ImageLoader.with(applicationContext)
                .setUrl("https://cdn.example/media/display-picture/${userData.displayPicture}")
                .setPlaceholder(R.drawable.loading_image)
                .into(binding.displayPictureToolbar)
        } else {
            binding.displayPicture.setImageResource(R.drawable.default_profile)
            binding.displayPictureToolbar.setImageResource(R.drawable.default_profile)
        }

        binding.displayPicture.setOnClickListener { onAvatarClick(it) }
        binding.displayPictureToolbar.setOnClickListener { onCoverClick(it) }

        binding.displayName.text = userData.displayName
        binding.mainToolbarTitle.text = userData.displayName
        binding.userName.text = "@${userData.userName}"

        // A non-empty status goes through applyStatusText, which may truncate it and add a toggle
        // label.
        if (userData.displayStatus.isNotEmpty()) {
            applyStatusText()
            binding.displayStatus.visibility = View.VISIBLE
        } else {
            binding.displayStatus.visibility = View.GONE
        }

        if (userData.displayUrl.isNotEmpty()) {
            binding.displayUrl.text = userData.displayUrl
            binding.displayUrl.visibility = View.VISIBLE
            binding.displayUrl.setOnClickListener { onStatusWebsiteClick(it) }
        } else {
            binding.displayUrl.visibility = View.GONE
        }

        // mark profile as loaded
        profileLoaded = true

        binding.followerContainer.setOnClickListener { onFollowersClick(it) }
        binding.followingContainer.setOnClickListener { onFollowingClick(it) }
    }

    /**
     * Worked example for a 200-character status. When collapsed, the text is the first 124
     * characters, a space and the "more" label, and the span starts at index 125. When expanded,
     * the text is all 200 characters, a space and the "hide" label, and the span starts at 201. In
     * both cases the span ends at the text end, so only the label is tappable. A status of 124
     * characters or fewer is shown as plain text with no span.
     */
    private fun applyStatusText() {
        var status = userData.displayStatus
        if (status.isNotEmpty())
        {
            if (isStatusLong(status))
            {
                if (!statusExpanded) {
                    // The substring is in range because isStatusLong guarantees more than 124
                    // characters.
                    val shortStatus = status.substring(0, 124)
                    val more = getString(R.string.status_more)
                    status = "$shortStatus $more"
                } else {
                    status = "${userData.displayStatus} ${getString(R.string.status_hide)}"
                }

                val spannable = SpannableString(status)
                // The combined text is always longer than the original status, so this check
                // passes whenever the original is long.
                if (isStatusLong(status) && !statusExpanded) {
                    if (isStatusLong(userData.displayStatus))
                    {
                        spannable.setSpan(ShowMoreSpan(status, this), (status.substring(0, 124) + " ").length,
                            status.length - 1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } else if (statusExpanded) {
                    if (isStatusLong(userData.displayStatus))
                    {
                        spannable.setSpan(ShowLessSpan(status, this),
                            (status.substring(0, userData.displayStatus.length) + " ").length,
                            status.length - 1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }

                binding.displayStatus.text = spannable
                // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                binding.displayStatus.movementMethod = LinkMovementMethod.getInstance()
            } else {
                binding.displayStatus.text = status
            }
        }
    }

    /**
     * The limit is exact: a 124-character status is shown whole, and a 125-character one is
     * truncated.
     */
    private fun isStatusLong(status: String): Boolean {
        return status.length > 124
    }

    /**
     * Opens the share sheet with the share strings from the last parsed profile. The broad catch
     * also covers a tap made before any body parsed, when those strings are still unset.
     */
    private fun onAvatarClick(view: View?) {
        try {
            val userName = userData.userName
            val displayPicture = userData.displayPicture

            val bottomSheet = ShareProfileBottomSheet(
                this, userName,
                displayPicture,
                shareContent,
                shareContentNoLink,
                shareUrl
            )
            bottomSheet.show(supportFragmentManager, bottomSheet.getTag())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tapping the toolbar picture expands the app bar and scrolls every page to the top.
     */
    private fun onCoverClick(view: View?) {
        scrollToTop()
    }

    @Suppress("kotlin:S6529")
    private class ShowMoreSpan(var finalStatus: String, var activity: MyProfileActivity) : ClickableSpan() {
        override fun onClick(widget: View) {
            val moreLabel: String = activity.getString(R.string.status_more)
            if (finalStatus.contains(moreLabel)) {
                activity.statusExpanded = true
                activity.applyStatusText()
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the link color from super but removes the underline.
            ds.isUnderlineText = false
        }
    }

    @Suppress("kotlin:S6529")
    private class ShowLessSpan(var finalStatus: String, var activity: MyProfileActivity) : ClickableSpan() {
        override fun onClick(widget: View) {
            val hideLabel: String = activity.getString(R.string.status_hide)
            if (finalStatus.contains(hideLabel)) {
                activity.statusExpanded = false
                activity.applyStatusText()
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private fun onBackClick(view: View?) {
        onBackPressed()
    }

    private fun onStatusWebsiteClick(view: View?) {
        openWebsite()
    }

    private fun onPrivacyClick(view: View?) {
        startActivity(Intent(applicationContext, SettingAccountPrivacyActivity::class.java))
    }

    private fun onPostCollectionClick(view: View?) {
        startActivity(Intent(applicationContext, PostCollectionActivity::class.java))
    }

    private fun onPopularityClick(view: View?) {
        openPopularity()
    }

    private fun onFollowersClick(view: View?) {
        // Index 0 opens the follower list and index 1 the following list. The index is passed as
        // the "index" extra.
        openFollowList(0)
    }

    private fun onFollowingClick(view: View?) {
        openFollowList(1)
    }

    private fun onSettingsClick(view: View?) {
        startActivity(Intent(applicationContext, SettingsActivity::class.java))
    }

    private fun onSettingsIconClick(view: View?) {
        startActivity(Intent(applicationContext, SettingsActivity::class.java))
    }

    private fun onVisitsClick(view: View?) {
        startActivity(Intent(applicationContext, ProfileVisitActivity::class.java))
    }

    private fun onVisitorsClick(view: View?) {
        startActivity(Intent(applicationContext, ProfileVisitActivity::class.java))
    }

    private fun onCloseClick(view: View?) {
        onBackPressed()
    }

    /**
     * Pull-to-refresh reloads every pager page and re-sends the profile request.
     * ProfileInitCallback stops the spinner. The privacy check is not repeated here.
     */
    private fun onRefresh() {
        pagerAdapter!!.refreshAll()
        init()
    }

    private fun onEditProfileClick(view: View?) {
        startActivity(Intent(this, SettingEditProfileActivity::class.java))
        // The edit screen slides up over this one.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Bound to nftButton. It starts the intent built by NftIntents from the stored picture, user
     * id and user name.
     */
    private fun onShareClick(view: View?) {
        startActivity(
            NftIntents.createProfileIntent(
                applicationContext,
                userData.displayPicture,
                userData.userId,
                userData.userName
            )
        )
    }

    /**
     * Does nothing while the follower count view is empty. Otherwise it passes the header's
     * current user name and count texts as titles.
     */
    private fun openFollowList(index: Int) {
        if (binding.follower.text.isNotEmpty()) {
            val intent = Intent(applicationContext, FollowerFollowingActivity::class.java)
            intent.putExtra("profile_user_id", userData.userId)
            intent.putExtra("user_name", binding.userName.text.toString())
            intent.putExtra("follower_title", binding.follower.text.toString())
            intent.putExtra("following_title", binding.following.text.toString())
            intent.putExtra("index", index)
            startActivity(intent)
        }
    }

    private fun openWebsite() {
        val url = userData.displayUrl
        if (url.length < 4) {
            return
        }
        if (url[0] == 'h' && url[1] == 't' && url[2] == 't' && url[3] == 'p') {
            DeeplinkRouter.openDeeplink(applicationContext, userData.displayUrl)
        } else {
            DeeplinkRouter.openDeeplink(applicationContext, "http://" + userData.displayUrl)
        }
    }

    private fun openPopularity() {
        startActivity(Intent(this, PopularityDetailActivity::class.java))
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Keeps up to four pages on each side of the current one alive, so switching tabs does not
     * recreate them. setupWithViewPager builds the tabs from the adapter, and updateTabs then
     * gives them icons; the listener updates the icons again on every selection.
     */
    private fun setupViewPager() {
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.offscreenPageLimit = 4
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                updateTabs()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // no op
            }

            override fun onPageScrollStateChanged(state: Int) {
                // no op
            }
        })
        updateTabs()
    }

    /**
     * For each index below tabCount, it adds a tab if none exists there and otherwise swaps the
     * existing tab's icon to the active or inactive version.
     */
    private fun updateTabs() {
        val tabCount = binding.tabLayout.tabCount

        for (i in 0..<tabCount) {
            val tab = binding.tabLayout.getTabAt(i)
            if (tab == null) {
                binding.tabLayout.addTab(
                    createTab(i, binding.tabLayout.selectedTabPosition == i),
                    i
                )
            } else {
                Objects.requireNonNull<TabLayout.Tab?>(binding.tabLayout.getTabAt(i))
                    .setIcon(
                        getTabIcon(
                            i,
                            binding.tabLayout.selectedTabPosition == i
                        )
                    )
            }
        }
    }

    private fun createTab(index: Int, active: Boolean): TabLayout.Tab {
        val tab = TabLayout.Tab()
        val iconRes = getTabIcon(index, active)
        tab.setIcon(iconRes)
        return tab
    }

    /**
     * Index 0 is photos, 1 is videos, 2 is quotes and 3 is tagged, each in a dark or light version
     * depending on darkMode. Any other index gets the inactive quotes icon.
     */
    private fun getTabIcon(index: Int, active: Boolean): Int {
        if (active) {
            if (index == 0) {
                return if (darkMode) R.drawable.ui_dark_profile_photos_active else R.drawable.ui_light_profile_photos_active
            } else if (index == 1) {
                return if (darkMode) R.drawable.ui_dark_profile_videos_active else R.drawable.ui_light_profile_videos_active
            } else if (index == 2) {
                return if (darkMode) R.drawable.ui_dark_profile_quotes_active else R.drawable.ui_light_profile_quotes_active
            } else if (index == 3) {
                return if (darkMode) R.drawable.ui_dark_profile_tagged_active else R.drawable.ui_light_profile_tagged_active
            }
        } else {
            if (index == 0) {
                return if (darkMode) R.drawable.ui_dark_profile_photos else R.drawable.ui_light_profile_photos
            } else if (index == 1) {
                return if (darkMode) R.drawable.ui_dark_profile_videos else R.drawable.ui_light_profile_videos
            } else if (index == 2) {
                return if (darkMode) R.drawable.ui_dark_profile_quotes else R.drawable.ui_light_profile_quotes
            } else if (index == 3) {
                return if (darkMode) R.drawable.ui_dark_profile_tagged else R.drawable.ui_light_profile_tagged
            }
        }

        return if (darkMode) R.drawable.ui_dark_profile_quotes else R.drawable.ui_light_profile_quotes
    }

    private fun loadPictureFrame(frameName: String) {
        // Glide.with on a destroyed activity throws, so a late response must stop here.
        if (isDestroyed) return
        // An empty frame name clears both frame views instead of loading.
        if (frameName.isNotEmpty()) {
            Glide.with(this)
                .load("https://cdn.example/media/display-picture-frame/$frameName")
                .into(binding.displayPictureFrame)

            Glide.with(this)
                .load("https://cdn.example/media/display-picture-frame/$frameName")
                .into(binding.displayPictureFrameToolbar)
        } else {
            binding.displayPictureFrame.setImageDrawable(null)
            binding.displayPictureFrameToolbar.setImageDrawable(null)
        }
    }

    private fun setVerifiedVisibility(isVerified: Boolean) {
        binding.verifiedBadge.visibility = if (isVerified) View.VISIBLE else View.GONE
    }

    private fun setPostCount(postCount: Int) {
        // All counts are formatted the same way, through
        // FollowerFollowingActivity.formatCompactCount with the language from R.string.lang.
        val formattedCount = FollowerFollowingActivity.formatCompactCount(postCount, getString(R.string.lang))
        binding.post.text = formattedCount
    }

    private fun setFollowerCount(followerCount: Int) {
        val formattedCount = FollowerFollowingActivity.formatCompactCount(followerCount, getString(R.string.lang))
        binding.follower.text = formattedCount
    }

    private fun setFollowingCount(followingCount: Int) {
        val formattedCount = FollowerFollowingActivity.formatCompactCount(followingCount, getString(R.string.lang))
        binding.following.text = formattedCount
    }

    private fun setPopularity(popularity: Int) {
        // Zero or a negative value hides the popularity container. The click listener is attached
        // only when it is shown.
        if (popularity > 0) {
            val formattedCount = FollowerFollowingActivity.formatCompactCount(popularity, getString(R.string.lang))
            binding.containerPopularity.visibility = View.VISIBLE
            binding.popularity.text = formattedCount
            binding.containerPopularity.setOnClickListener { onPopularityClick(it) }
        } else {
            binding.containerPopularity.visibility = View.GONE
        }
    }

    /**
     * Acts only on views with MarginLayoutParams. It sets the top margin and resets left, right
     * and bottom to 0 on every call.
     */
    private fun View.setContentTopMargin(topMarginPx: Int) {
        val lp = layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.setMargins(0, topMarginPx, 0, 0)
            requestLayout()
        }
    }

    /**
     * Sends the privacy status request using the activity context. PrivateAccountCallback updates
     * both lock icons from the response.
     */
    private fun checkPrivateAccount() {
        JsonRequestBuilder.create(this)
            .setUrl("https://api.example/app/get_private_account_status.php")
            .setListener(PrivateAccountCallback(binding))
            .send()
    }

    // expand the app bar and scroll every page back to the top
    fun scrollToTop() {
        binding.appBarLayout.setExpanded(true)
        pagerAdapter?.scrollAllToTop()
    }

    /**
     * Sends the profile request. ProfileInitCallback receives both outcomes and stops the refresh
     * spinner. An OutOfMemoryError while building the request is only logged.
     */
    private fun init() {
        try {
            JsonRequestBuilder.create(applicationContext)
                .setUrl("https://api.example/app/apis/android/profile/profile_init_script.php")
                .setListener(ProfileInitCallback(binding, this))
                .send()
        } catch (error: OutOfMemoryError) {
            error.printStackTrace()
        }
    }

    private fun showLoadError() {
        CustomToast2.makeToast(
            applicationContext,
            getString(R.string.unstable_connection),
            1
        ).show()
    }

    /**
     * Animates alpha only, over 200 ms, and fillAfter holds the final alpha. The visibility
     * argument only picks the direction: VISIBLE fades in, and any other value fades out.
     */
    private fun fadeView(view: View, visibility: Int) {
        val animation: Animation = if (visibility == View.VISIBLE) {
            AlphaAnimation(0f, 1f)
        } else {
            AlphaAnimation(1f, 0f)
        }

        animation.duration = 200
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    companion object
}
