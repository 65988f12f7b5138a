/*
 * Shows one post in a dialog: either a Moment photo post or a JalrerixContent video post, chosen
 * by the usage string ("photos" or "videos") passed to a secondary constructor. onCreate inflates
 * the layout and calls bindContent. bindContent fills the matching container, starts a
 * comment-status request for photos or an ExoPlayer for videos, and wires the like, comment and
 * share buttons. A like click updates the model object and the icon at once, then starts a
 * background service with the post id. The caller must set the matching listener before comment or
 * share is pressed, and dismiss releases any player that bindContent created.
 */
package app.dialog2

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import app.binding.DialogPreviewPostPhotoBinding
import app.image.AppRequestOptions
import app.util.JsonRequestBuilder
import app.util.UserPrefs
import app.util.VideoPlayerFactory
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.daltetec.sestyc.Moments.MomentLikeActivity
import com.daltetec.sestyc.Objects.JalrerixContent
import com.daltetec.sestyc.Objects.Moment
import com.daltetec.sestyc.R
import com.daltetec.sestyc.Services.JalrerixLikeService
import com.daltetec.sestyc.Services.JalrerixUnLikeService
import com.daltetec.sestyc.Services.MomentLikeService
import com.daltetec.sestyc.Services.MomentUnlikeService
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A null context fails at once on the !! with a NullPointerException. Use one of the secondary
 * constructors: this one leaves usage, moment and jalrerix unset, so onCreate fails when bindContent
 * reads usage.
 */
class MediaPreviewDialog(context: Context?) : Dialog(context!!) {

    /**
     * Created in bindContent only for video usage. dismiss stops and releases it and sets it back
     * to null, so a second dismiss does nothing to it.
     */
    private var player: ExoPlayer? = null

    /**
     * Assigned in onCreate. Each handler and callback below reads it, so none of them may run
     * before the dialog is created.
     */
    private lateinit var binding: DialogPreviewPostPhotoBinding

    /**
     * Read by the comment and share clicks whenever usage is not "videos". If
     * setPhotoPreviewListener was never called, those clicks throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var photoPreviewListener: PhotoPreviewListener
    /**
     * Read by the comment and share clicks when usage is "videos". If setVideoPreviewListener was
     * never called, those clicks throw UninitializedPropertyAccessException.
     */
    private lateinit var videoPreviewListener: VideoPreviewListener

    /**
     * Set only by the Moment constructor. It is read by bindContent when usage is "photos" and by
     * the click handlers whenever usage is not "videos".
     */
    private lateinit var moment: Moment
    private lateinit var jalrerix: JalrerixContent

    /**
     * Compared with the exact strings "photos" and "videos". Any other value binds no content and
     * leaves both containers as the layout sets them, yet comment and share still go to the photo
     * listener.
     */
    private lateinit var usage: String
    private lateinit var profileUserId: String

    /**
     * bindContent shows this Moment only when usage is "photos". The jalrerix field stays unset
     * here.
     */
    constructor(context: Context?, moment: Moment, profileUserId: String, usage: String) : this(context) {
        this.moment = moment
        this.profileUserId = profileUserId
        this.usage = usage
    }

    /**
     * bindContent shows this video only when usage is "videos". The moment field stays unset here.
     */
    constructor(context: Context?, jalrerix: JalrerixContent, profileUserId: String, usage: String) : this(context) {
        this.jalrerix = jalrerix
        this.profileUserId = profileUserId
        this.usage = usage
    }

    /**
     * The comment button calls onPhotoPreviewOpened and the share button calls
     * onPhotoPreviewAction, both with the current Moment.
     */
    interface PhotoPreviewListener {
        fun onPhotoPreviewOpened(moment: Moment?)
        fun onPhotoPreviewAction(moment: Moment?)
    }

    fun setPhotoPreviewListener(onPhotoPreviewListener: PhotoPreviewListener) {
        photoPreviewListener = onPhotoPreviewListener
    }

    /**
     * The comment button calls onVideoPreviewAction and the share button calls
     * onVideoPreviewOpened, which is the reverse of the photo listener's pairing.
     */
    interface VideoPreviewListener {
        fun onVideoPreviewOpened(jalrerix: JalrerixContent?)
        fun onVideoPreviewAction(jalrerix: JalrerixContent?)
    }

    fun setVideoPreviewListener(onVideoPreviewListener: VideoPreviewListener) {
        videoPreviewListener = onVideoPreviewListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogPreviewPostPhotoBinding.inflate(this.layoutInflater)
        this.setContentView(binding.root)

        this.setCancelable(true)
        // The blur flag and the transparent window background leave only the layout's own views
        // drawn over a blurred screen.
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Runs last because bindContent writes into binding, which setContentView has just
        // attached.
        bindContent()
    }

    /**
     * Driven by the player's state listener. GONE, rather than INVISIBLE, also frees the bar's
     * layout space.
     */
    private fun setLoadingVisibility(visible: Boolean) {
        if (visible) {
            binding.videoProgressBar.visibility = View.VISIBLE
        } else {
            binding.videoProgressBar.visibility = View.GONE
        }
    }

    private fun bindContent() {
        // The detail request below returns asynchronously, so the comment button may change after
        // the images are set. Its reply goes to CommentStatusCallback, which holds only this
        // binding.
        if (usage == "photos") {
            // Hides the comment button when comments are disabled for this post
            JsonRequestBuilder.create(context)
                .setUrl("https://api.example/app/apis/global/moment/get_moment_detail_data.php")
                .addParam("post_id", moment.postId)
                .setListener(CommentStatusCallback(binding))
                .send()

            binding.photosContainer.visibility = View.VISIBLE
            binding.videosContainer.visibility = View.GONE

            // An empty displayPicture uses the bundled default_profile drawable instead of
            // requesting an image by an empty name.
            if (moment.displayPicture.isNotEmpty()) {
                Glide.with(context)
                    .load("https://storage.example/app-main/compressed-display-picture/" + moment.displayPicture)
                    .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                    .into(binding.displayPicture)
            } else {
                binding.displayPicture.setImageResource(R.drawable.default_profile)
            }

            binding.displayUserName.text = moment.displayName

            // postType decides how postPicture is read. 101 uses it as one file name, 103 parses
            // it as a JSON array and uses the first entry, 105 defers to the repost's type, and
            // any other value puts loading_image in both views.
            when (moment.postType) {
                101 -> {
                    // Both views load the same name: progressImage gets the compressed copy and
                    // postImage the full content file. Each shows loading_image until its load
                    // finishes.
                    Glide.with(context).load("https://storage.example/app-main/compressed-image/" + moment.postPicture)
                        .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(binding.progressImage)

                    Glide.with(context).load("https://storage.example/app-main/content-file/" + moment.postPicture)
                        .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(binding.postImage)
                }
                103 -> {
                    // parseJsonStringList runs once per view. For ["a.jpg","b.jpg"] both views
                    // load a.jpg, but an empty result makes [0] throw IndexOutOfBoundsException.
                    Glide.with(context).load("https://storage.example/app-main/compressed-image/" + parseJsonStringList(moment.postPicture)[0])
                        .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(binding.progressImage)

                    Glide.with(context).load("https://storage.example/app-main/content-file/" + parseJsonStringList(moment.postPicture)[0])
                        .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(binding.postImage)
                }
                105 -> {
                    // A null repost puts loading_image in both views. A repostedPostType other
                    // than 101, 102 or 103 matches no branch, so neither view gets a new image.
                    if (moment.momentRepost != null) {
                        when (moment.momentRepost.repostedPostType) {
                            101 -> {
                                Glide.with(context).load("https://storage.example/app-main/compressed-image/" + moment.postPicture)
                                    .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                                    .into(binding.progressImage)

                                Glide.with(context).load("https://storage.example/app-main/content-file/" + moment.postPicture)
                                    .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                                    .into(binding.postImage)
                            }
                            102 -> {
                                Glide.with(context).load("https://storage.example/app-main/compressed-image/" + moment.postPicture)
                                    .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                                    .into(binding.progressImage)

                                Glide.with(context).load("https://storage.example/app-main/content-file/" + moment.postPicture)
                                    .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                                    .into(binding.postImage)
                            }
                            103 -> {
                                Glide.with(context).load("https://storage.example/app-main/compressed-image/" + parseJsonStringList(moment.postPicture)[0])
                                    .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                                    .into(binding.progressImage)

                                Glide.with(context).load("https://storage.example/app-main/content-file/" + parseJsonStringList(moment.postPicture)[0])
                                    .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                                    .into(binding.postImage)
                            }
                        }
                    } else {
                        binding.progressImage.setImageResource(R.drawable.loading_image)
                        binding.postImage.setImageResource(R.drawable.loading_image)
                    }
                }
                else -> {
                    binding.progressImage.setImageResource(R.drawable.loading_image)
                    binding.postImage.setImageResource(R.drawable.loading_image)
                }
            }

            // A liked post shows the filled red icon. Otherwise the outline icon follows the
            // stored dark mode setting.
            if (moment.isLiked) {
                binding.likeIcon.setImageResource(R.drawable.ui_like_fill_red)
            } else {
                if (UserPrefs.isDarkModeEnabled(context)) {
                    binding.likeIcon.setImageResource(R.drawable.ui_dark_like_outline)
                } else {
                    binding.likeIcon.setImageResource(R.drawable.ui_light_like_outline)
                }
            }

            // Toggles like state through onLikeMomentClicked, which reads and writes the same
            // moment object.
            binding.likeButton.setOnClickListener { v -> onLikeMomentClicked(binding, v) }
        } else if (usage == "videos") {
            binding.photosContainer.visibility = View.GONE
            binding.videosContainer.visibility = View.VISIBLE

            // Same display picture rule as the photo branch, using the video post's fields.
            if (jalrerix.displayPicture.isNotEmpty()) {
                Glide.with(context)
                    .load("https://storage.example/app-main/compressed-display-picture/" + jalrerix.displayPicture)
                    .apply(AppRequestOptions().apply(AppRequestOptions().placeholder(R.drawable.loading_image)))
                    .into(binding.displayPicture)
            } else {
                binding.displayPicture.setImageResource(R.drawable.default_profile)
            }

            binding.displayUserName.text = jalrerix.displayName

            // Returning here skips the like icon and the like, comment and share button listeners.
            // A null player only skips the playback setup below.
            if (context == null || binding.playerView == null) {
                return
            }

            // The result is checked for null before use, so playback setup is skipped when no
            // player is created.
            player = VideoPlayerFactory.createPlayerForUri(context, Uri.parse(jalrerix.videoUrl))
            if (player != null) binding.playerView.player = player

            player?.apply {
                playWhenReady = true
                // REPEAT_MODE_ALL makes the video loop, so STATE_BUFFERING and STATE_READY can
                // repeat during one preview.
                repeatMode = Player.REPEAT_MODE_ALL

                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        // Only buffering and ready change the progress bar. Idle and ended leave
                        // it as it was.
                        when (playbackState) {
                            Player.STATE_BUFFERING -> setLoadingVisibility(true)
                            Player.STATE_READY -> setLoadingVisibility(false)
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        super.onPlayerError(error)
                        // A playback error closes the dialog. The overridden dismiss then also
                        // releases this player.
                        this@MediaPreviewDialog.dismiss()
                    }
                })
            }

            if (jalrerix.isLiked) {
                binding.likeIcon.setImageResource(R.drawable.ui_like_fill_red)
            } else {
                if (UserPrefs.isDarkModeEnabled(context)) {
                    binding.likeIcon.setImageResource(R.drawable.ui_dark_like_outline)
                } else {
                    binding.likeIcon.setImageResource(R.drawable.ui_light_like_outline)
                }
            }

            binding.likeButton.setOnClickListener { v -> onLikeJalrerixClicked(binding, v) }
        }

        binding.commentButton.setOnClickListener { v -> onPreviewClicked(v) }
        binding.shareButton.setOnClickListener { v -> onPreviewLongClicked(v) }
    }

    /**
     * Three cases. The owner of a liked post with likes opens MomentLikeActivity. Another user's
     * liked post is unliked. An unliked post is liked. The owner of a liked post with zero likes
     * matches neither inner branch, so the click does nothing.
     */
    private fun onLikeMomentClicked(binding: DialogPreviewPostPhotoBinding, view: View? = null) {
        if (moment.isLiked) {
            // The owner of the post opens the list of likes instead of unliking
            if (moment.userId.equals(UserPrefs.getStoredUserId(context))) {
                if (moment.postLikes > 0) {
                    val intent = Intent(context, MomentLikeActivity::class.java)
                    intent.putExtra("post_id", moment.postId)
                    context.startActivity(intent)

                    return
                }
            }

            // The postLikes > 0 guard keeps the count from going below zero. With 3 likes, an
            // unlike leaves 2 and starts MomentUnlikeService.
            if (!moment.userId.equals(UserPrefs.getStoredUserId(context))) {
                if (moment.postLikes > 0) {
                    binding.likeIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_animation))

                    if (UserPrefs.isDarkModeEnabled(context)) {
                        binding.likeIcon.setImageResource(R.drawable.ui_dark_like_outline)
                    } else {
                        binding.likeIcon.setImageResource(R.drawable.ui_light_like_outline)
                    }

                    moment.postLikes = moment.postLikes - 1

                    val intent = Intent(context, MomentUnlikeService::class.java)
                    intent.putExtra("post_id", moment.postId)
                    intent.putExtra("post_type", "REGULAR")
                    context.startService(intent)

                    // Cleared last, so the next click takes the like branch.
                    moment.isLiked = false
                }
            }
        } else {
            // The animator listener is added on each like click and removes itself in
            // onAnimationEnd, so listeners from earlier clicks do not remain once their run ends.
            binding.likeAnimation.visibility = View.VISIBLE
            binding.likeAnimation.playAnimation()
            binding.likeAnimation.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    binding.likeIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_animation))
                    // The static icon is hidden while the like animation plays and is shown again
                    // in onAnimationEnd.
                    binding.likeIcon.visibility = View.GONE
                }

                override fun onAnimationEnd(animation: Animator) {
                    binding.likeAnimation.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out))
                    binding.likeIcon.visibility = View.VISIBLE
                    binding.likeAnimation.visibility = View.GONE
                    binding.likeAnimation.removeAnimatorListener(this)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })

            // Set at once, so the icon is already red when onAnimationEnd makes it visible again.
            binding.likeIcon.setImageResource(R.drawable.ui_like_fill_red)

            // With 0 likes this gives 1. Nothing here sends the new count anywhere; the service
            // gets only the extras below.
            moment.postLikes = moment.postLikes + 1

            val i = Intent(Intent(context, MomentLikeService::class.java))
            i.putExtra("post_id", moment.postId)
            i.putExtra("post_owner", moment.userId)
            i.putExtra("post_owner_fcm_id", moment.fcmId)
            i.putExtra("post_picture", moment.postPicture)
            i.putExtra("post_type", "REGULAR")
            // Besides the post id, the service gets the owner id, the owner's FCM id and the
            // picture value exactly as stored, which is a JSON array string for type 103.
            context.startService(i)

            // Set last, so the next click takes the unlike branch.
            moment.isLiked = true
        }
    }

    /**
     * updateLike gates everything. When it returns false, neither the icon nor any service is
     * touched.
     */
    private fun onLikeJalrerixClicked(binding: DialogPreviewPostPhotoBinding, view: View? = null) {
        if (jalrerix.updateLike(!jalrerix.isLiked)) {
            val intent: Intent
            // This reads isLiked after updateLike, so the branch follows whatever state updateLike
            // left.
            if (jalrerix.isLiked) {
                binding.likeIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_animation))
                // Hidden while the like animation plays. onAnimationEnd makes it visible again,
                // already filled red.
                binding.likeIcon.visibility = View.GONE
                binding.likeIcon.setImageResource(R.drawable.ui_like_fill_red)

                binding.likeAnimation.visibility = View.VISIBLE
                binding.likeAnimation.playAnimation()
                binding.likeAnimation.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        binding.likeAnimation.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out))
                        binding.likeAnimation.visibility = View.GONE
                        binding.likeIcon.visibility = View.VISIBLE
                        binding.likeAnimation.removeAnimatorListener(this)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })

                intent = Intent(context, JalrerixLikeService::class.java)
            } else {
                binding.likeIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_animation))

                if (UserPrefs.isDarkModeEnabled(context)) {
                    binding.likeIcon.setImageResource(R.drawable.ui_dark_like_outline)
                } else {
                    binding.likeIcon.setImageResource(R.drawable.ui_light_like_outline)
                }

                intent = Intent(context, JalrerixUnLikeService::class.java)
            }

            // Both services receive only the post id. The new like state is implied by which
            // service is started.
            intent.putExtra("post_id", jalrerix.postId)
            context.startService(intent)
        }
    }

    /**
     * Returns the array's values in order. On a JSONException it logs the error and returns what
     * was collected so far, which is empty when the text is not a JSON array.
     */
    private fun parseJsonStringList(json: String): ArrayList<String> {
        val result = ArrayList<String>()

        try {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                result.add(array.getString(i))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Bound to the comment button. It branches on usage only, so any usage other than "videos"
     * reaches the photo listener.
     */
    private fun onPreviewClicked(view: View? = null) {
        if (usage == "videos") {
            videoPreviewListener.onVideoPreviewAction(jalrerix)
        } else {
            photoPreviewListener.onPhotoPreviewOpened(moment)
        }
    }

    /**
     * Bound to the share button through a plain click listener; nothing here registers a long
     * click.
     */
    private fun onPreviewLongClicked(view: View? = null) {
        if (usage == "videos") {
            videoPreviewListener.onVideoPreviewOpened(jalrerix)
        } else {
            photoPreviewListener.onPhotoPreviewAction(moment)
        }
    }

    /**
     * Reads usage, so it needs a dialog built through a secondary constructor. The player is
     * released only for video usage.
     */
    override fun dismiss() {
        super.dismiss()
        if (usage == "videos") {
            player?.let {
                it.stop()
                // playWhenReady is cleared after stop, before release. Setting player to null
                // makes later calls skip this block.
                it.playWhenReady = false
                it.release()
                player = null
            }
        }
    }

    /**
     * Holds the binding rather than the dialog, and changes only the comment button's visibility.
     */
    private class CommentStatusCallback(private val binding: DialogPreviewPostPhotoBinding): JsonRequestBuilder.ResponseListener {
        override fun onSuccess(context: Context, response: String) {
            try {
                val json = JSONObject(response)

                // A success value other than 1 leaves the button as it is. comment_disabled equal
                // to "1" hides it, and any other value shows it.
                if (json.getInt("success") == 1) {
                    if (json.getString("comment_disabled") == "1") {
                        binding.commentButton.visibility = View.GONE
                    } else {
                        binding.commentButton.visibility = View.VISIBLE
                    }
                }
            } catch (e: JSONException) {
                // A reply that is not JSON, or lacks success or comment_disabled, is logged and
                // leaves the button unchanged.
                e.printStackTrace()
            }
        }

        /**
         * A failed request leaves the comment button as the layout set it.
         */
        override fun onError(context: Context, error: VolleyError) {
        }
    }
}
