/*
 * Final step of account deletion: the user picks a reason and enters the current password, and the
 * screen posts both with the delete type handed over by the previous screen. On success it runs a
 * local logout that wipes stored data and opens the goodbye screen. The confirm button looks
 * enabled only when a reason is picked and the password has at least four characters, and its
 * click handler checks the same two conditions before sending. The activity is its own TextWatcher
 * on the password field. A result of 1 from the delete call leads into logout(), which calls a
 * second endpoint before clearing anything locally.
 */
package com.daltetec.sestyc.Activities.Settings.DeleteAccount

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.binding.ActivityDeleteAccountConfirmationBinding
import app.session.LoginCounter
import app.util.AppPreferences
import app.util.ChatDatabaseHelper
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.PasswordEncoder
import app.util.StatusBarHelper
import app.util.UserPrefs
import com.android.volley.VolleyError
import com.daltetec.sestyc.Activities.Main.MainActivity
import com.daltetec.sestyc.Activities.Settings.SettingsActivity
import com.daltetec.sestyc.R
import org.json.JSONObject

class DeleteAccountConfirmationActivity : AppCompatActivity(), TextWatcher {

    private lateinit var binding: ActivityDeleteAccountConfirmationBinding
    /**
     * Delete type code from the TYPE_CODE extra; the type selection screen sends 101 or 102, and 0
     * is the default when the extra is absent. It is sent as delete_type.
     */
    private var deleteType: Int = 0
    /**
     * True once the password field holds four or more characters; recomputed on every text change
     * and never checked against the server here.
     */
    private var passwordValid: Boolean = false
    /**
     * Reason key from the five answers; empty means none has been chosen yet, which keeps the
     * confirm click from sending.
     */
    private var deleteReason: String = ""

    /**
     * Calls the logout endpoint and resets local state only when it answers result 1. Preferences
     * are cleared except for a few values carried over, chat storage is cleared, the goodbye
     * screen opens in a fresh task, and the delete flow, settings and main screens are finished.
     * Any other answer, a parse error or a network error hides the spinner and shows the logout
     * error toast without touching local data.
     */
    private fun logout() {
        // These values are read before the preferences are cleared so they can be written back
        // once the clear has run.
        val loginCounter = LoginCounter(this)
        val fcmToken = UserPrefs(this).getFcmToken()
        val deviceId = UserPrefs(this).getDeviceId()
        val userName = UserPrefs(this).getUserName()
        val displayName = UserPrefs(this).getDisplayName()
        val currentCount = loginCounter.getLoginCount()

        JsonRequestBuilder.create(this)
            .setUrl("https://app.example/service/logout_script.php")
            .setListener(object : JsonRequestBuilder.ResponseListener {
                override fun onSuccess(context: Context, response: String) {
                    // The delete click made the spinner visible, and it is hidden on every path of
                    // this response.
                    binding.loadingLogout.visibility = View.GONE
                    try {
                        val jsonObject = JSONObject(response)
                        Log.e("LOGOUT_RESULT", jsonObject.toString())
                        // getInt throws if result is missing or not a number, which lands in the
                        // catch below and shows the logout error.
                        if (jsonObject.getInt("result") == 1) {
                            val preferences =
                                AppPreferences.sharedPreferences(applicationContext)
                            // Read before clear() so the notification counter survives logout;
                            // DISPLAY_SHOW_CASE is set to false in the same edit.
                            val storedNotificationNumber =
                                preferences.getInt("NOTIFICATION_NUMBER", 0)
                            // clear() and the following puts are two separate edits applied in
                            // order, so the clear does not wipe the restored values.
                            preferences.edit().clear().apply()
                            preferences.edit()
                                .putInt("NOTIFICATION_NUMBER", storedNotificationNumber)
                                .putBoolean("DISPLAY_SHOW_CASE", false)
                                .apply()
                            UserPrefs(this@DeleteAccountConfirmationActivity).setFcmToken(
                                fcmToken
                            )
                            UserPrefs(this@DeleteAccountConfirmationActivity).setDeviceId(
                                deviceId
                            )
                            // The goodbye screen greets the user by these names.
                            UserPrefs(this@DeleteAccountConfirmationActivity).setUserName(userName)
                            UserPrefs(this@DeleteAccountConfirmationActivity).setDisplayName(displayName)
                            // Restores the login count captured at the start of logout().
                            loginCounter.setLoginCount(currentCount)

                            val chatDatabaseHelper = ChatDatabaseHelper(this@DeleteAccountConfirmationActivity)
                            chatDatabaseHelper.clearAllAsync(true)

                            // NEW_TASK with CLEAR_TASK starts the goodbye screen as the root of a
                            // new task and drops this activity's stack, so Back cannot return into
                            // the screens of the deleted account.
                            startActivity(
                                Intent(
                                    this@DeleteAccountConfirmationActivity,
                                    GoodbyeActivity::class.java
                                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            )

                            // The screens held in static references are also finished directly.
                            // Each reference is null when that screen is not alive, and the safe
                            // calls then do nothing.
                            if (DeleteAccountTypeSelectionActivity.getCurrentActivity() != null) {
                                DeleteAccountTypeSelectionActivity.getCurrentActivity()?.finish()
                            }
                            if (SettingsActivity.currentActivity != null) {
                                SettingsActivity.currentActivity?.finish()
                            }
                            if (MainActivity.currentActivity != null) {
                                MainActivity.currentActivity?.finish()
                            }

                            // The fade pair is applied right after finish() so the exit uses it.
                            finish()
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        } else {
                            binding.loadingLogout.visibility = View.GONE
                            CustomToast2.makeToast(
                                this@DeleteAccountConfirmationActivity,
                                getString(R.string.logout_error),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: Exception) {
                        binding.loadingLogout.visibility = View.GONE
                        e.printStackTrace()
                        Log.e("LOGOUT_EXCEPTION", e.toString())
                        CustomToast2.makeToast(
                            this@DeleteAccountConfirmationActivity,
                            getString(R.string.logout_error),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onError(context: Context, error: VolleyError?) {
                    binding.loadingLogout.visibility = View.GONE
                    if (error != null) {
                        error.printStackTrace()
                    }
                    // Kotlin's toString() on a null receiver returns the string "null", so this
                    // log call does not throw when error is null.
                    Log.e("LOGOUT_ERROR", error.toString())
                    CustomToast2.makeToast(
                        this@DeleteAccountConfirmationActivity,
                        getString(R.string.logout_error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
            .send()
    }

    /**
     * Wires the back arrow, the five reason answers, the password watcher and the confirm button;
     * called once from onCreate after the binding exists.
     */
    private fun init() {
        binding.actionBarBack.setOnClickListener {
            onBackPressed()
        }

        // Each answer only stores its reason key and refreshes the button. Choosing another answer
        // overwrites the previous key, so only the last tapped reason is sent.
        binding.answer1.setOnClickListener {
            deleteReason = "REASON_BUSY"
            updateDeleteButton()
        }

        binding.answer2.setOnClickListener {
            deleteReason = "REASON_DIFFICULT_TO_USE"
            updateDeleteButton()
        }

        binding.answer3.setOnClickListener {
            deleteReason = "REASON_PRIVACY_PROBLEM"
            updateDeleteButton()
        }

        binding.answer4.setOnClickListener {
            deleteReason = "REASON_WORRIED_ABOUT_DATA"
            updateDeleteButton()
        }

        binding.answer5.setOnClickListener {
            deleteReason = "REASON_OTHERS"
            updateDeleteButton()
        }

        // The activity itself is the watcher, so onTextChanged below runs on every keystroke.
        binding.currentPasswordInput.addTextChangedListener(this)

        binding.deleteAccountConfirmButton.setOnClickListener {
            // A tap while the conditions fail does nothing, with no request and no message.
            // Example: a reason is chosen but the password is "abc" (3 characters), so
            // passwordValid is false and nothing is sent.
            if (passwordValid && deleteReason.isNotEmpty()) {
                // Shown before sending. Every outcome except result 1 hides it; result 1 leaves it
                // up until logout() gets its response.
                binding.loadingLogout.visibility = View.VISIBLE
                JsonRequestBuilder.create(this)
                    .setUrl("https://app.example/service/apis/android/account/delete_account.php")
                    .addParam("delete_type", deleteType.toString())
                    .addParam("delete_reason", deleteReason)
                    .addParam("password", PasswordEncoder().encode(binding.currentPasswordInput.text.toString()))
                    .setListener(object : JsonRequestBuilder.ResponseListener {
                        override fun onSuccess(context: Context, response: String) {
                            try {
                                val jsonObject = JSONObject(response)
                                Log.e("DEL_ACC_RESULT", jsonObject.toString())
                                // Result 1 means deleted and moves on to logout(); 2 means the
                                // password was wrong; any other value, a parse failure or a
                                // network error shows the unstable connection message.
                                if (jsonObject.getInt("result") == 1) {
                                    logout()
                                } else if (jsonObject.getInt("result") == 2) {
                                    binding.loadingLogout.visibility = View.GONE
                                    CustomToast2.makeToast(
                                        this@DeleteAccountConfirmationActivity,
                                        getString(R.string.wrong_current_password),
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    binding.loadingLogout.visibility = View.GONE
                                    CustomToast2.makeToast(
                                        this@DeleteAccountConfirmationActivity,
                                        getString(R.string.unstable_connection),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (e: Exception) {
                                binding.loadingLogout.visibility = View.GONE
                                e.printStackTrace()
                                Log.e("ACC_DEL_EXCEPTION", e.toString())
                                CustomToast2.makeToast(
                                    this@DeleteAccountConfirmationActivity,
                                    getString(R.string.unstable_connection),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        override fun onError(context: Context, error: VolleyError?) {
                            binding.loadingLogout.visibility = View.GONE
                            if (error != null) {
                                error.printStackTrace()
                            }
                            Log.e("DELETE_ACCOUNT_ERROR", error.toString())
                            CustomToast2.makeToast(
                                this@DeleteAccountConfirmationActivity,
                                getString(R.string.unstable_connection),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                    .send()
            }
        }
    }

    /**
     * Called right after a reason is chosen, so only the password remains to check. It only
     * switches the button to its enabled colours and never back, since picking a reason cannot
     * make the inputs invalid.
     */
    private fun updateDeleteButton() {
        Log.e("REASON", deleteReason)
        if (passwordValid) {
            binding.deleteAccountConfirmButton.setCardBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.primary_blue
                )
            )
            binding.deleteAccountTextButton.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorWhite
                )
            )
        }
    }

    /**
     * Tapping outside the focused text field clears its focus and hides the keyboard. Raw screen
     * coordinates are used to match the global visible rect. The event always goes on to super, so
     * the tap still reaches its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    view.clearFocus()
                    val inputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and inflation, so whatever it applies is in place before the
        // layout is built.
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = ActivityDeleteAccountConfirmationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives 0, which is still sent as delete_type.
        deleteType = intent.getIntExtra("TYPE_CODE", 0)
        Log.e("Delete Type Code", deleteType.toString())

        init()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Length is the only check: "abcd" passes and "abc" fails.
        passwordValid = binding.currentPasswordInput.text.toString().length >= 4
        // Disabled colours come from theme attributes so they follow the active theme; with
        // resolveRefs true, data holds the value after references are followed and is used
        // directly as a colour.
        val deactivateBackgroundColor = TypedValue()
        theme.resolveAttribute(
            R.attr.ui_disabled_button,
            deactivateBackgroundColor,
            true
        )
        val deactivateTextColor = TypedValue()
        theme.resolveAttribute(
            R.attr.ui_disabled_text_button,
            deactivateTextColor,
            true
        )
        // Unlike updateDeleteButton, this path also returns the button to the disabled look, for
        // example when the password is shortened below four characters.
        if (passwordValid && deleteReason.isNotEmpty()) {
            binding.deleteAccountConfirmButton.setCardBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.primary_blue
                )
            )
            binding.deleteAccountTextButton.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorWhite
                )
            )
        } else {
            binding.deleteAccountConfirmButton.setCardBackgroundColor(deactivateBackgroundColor.data)
            binding.deleteAccountTextButton.setTextColor(deactivateTextColor.data)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // No implementation
    }

    override fun afterTextChanged(s: Editable?) {
        // No implementation
    }

    companion object

}
