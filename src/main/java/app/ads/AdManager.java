/*
 * Central ad setup and reporting. Static getters hand out ad unit ids, and the banner and
 * interstitial getters return an empty string for premium users so callers can skip loading; the
 * rewarded getter does so only on request. fetchAdConfig asks the server for the config, parses
 * the JSON and stores each value in shared preferences through the save methods, then passes the
 * whole object on to NativeAdLoader.saveSecondaryAdConfig. The getters read those keys back with
 * fixed defaults, so they work before any fetch succeeds. reportAction posts an action code to the
 * server, and ACTION_RELOAD also triggers a fresh config fetch.
 */
package app.ads;

import android.content.Context;

import app.util.AppPreferences;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager
{
    /**
     * Action codes sent as the "action" parameter by reportAction; NativeAdLoader reports 101 on
     * each impression and 102 on each click.
     */
    public static final int ACTION_IMPRESSION = 101;
    public static final int ACTION_CLICK = 102;
    // Reporting this action also re-fetches the ad config afterwards
    public static final int ACTION_RELOAD = 1001;

    public static final String URL_ACTION_CALL = "https://api.example/service/apis/android/ads/action_call.php";
    public static final String URL_ADMOB_CONFIG = "https://api.example/service/apis/android/ads/get_admob_config.php";
    public static final String ID_ADMOB_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static final String ID_ADMOB_NATIVE = "YOUR_ADMOB_NATIVE_UNIT_ID";
    public static final String ID_ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static final String ID_ADMOB_REWARDED = "YOUR_ADMOB_REWARDED_UNIT_ID";
    /**
     * Preference keys written by the save methods; the getters must read the same keys or they
     * only ever see their defaults.
     */
    private static final String CONFIG_HOME_ADS_COUNT = "HOME_ADS_COUNT";
    private static final String CONFIG_EXPLORE_ADS_COUNT = "EXPLORE_ADS_COUNT";
    private static final String CONFIG_AVAILABLE_FOR_ADS = "AVAILABLE_FOR_ADS";
    private static final String CONFIG_ADS_SEQUENCE = "ADS_TIME_SEQUENCE";
    private static final String CONFIG_SVID_ADS_COUNT = "SVID_ADS_COUNT";
    private static final String CONFIG_FIND_FRIEND_ADS_COUNT_COUNT = "FIND_FRIEND_ADS_COUNT";
    private static final String CONFIG_ADS_INTERVAL = "ADS_TIME_INTERVAL";
    private static final String CONFIG_CLICK_LIMIT_COUNT = "ADMOB_CLICK_LIMIT_COUNT";
    private static final String CONFIG_ADMOB_PRIORITY = "IS_ADMOB_PRIORITY";
    private static final String CONFIG_IS_ENGAGED_USER = "IS_ENGAGED_USER";
    private static final String CONFIG_ADMOB_RELOAD_LIMIT = "ADMOB_RELOAD_LIMIT";

    /**
     * Callers treat an empty string as "show no banner"; BannerAds hides its container when it
     * gets one.
     */
    public static String getBannerAdUnitId(Context context)
    {
        if (UserPrefs.isPremiumUser(context)) {
            return "";
        } else {
            return ID_ADMOB_BANNER;
        }
    }

    public static String getNativeAdUnitId()
    {
        return ID_ADMOB_NATIVE;
    }

    public static String getInterstitialAdUnitId(Context context)
    {
        if (UserPrefs.isPremiumUser(context)) {
            return "";
        } else {
            return ID_ADMOB_INTERSTITIAL;
        }
    }

    /**
     * With noPremium false the rewarded id is returned even for premium users, so rewarded ads
     * stay available unless the caller opts in (RewardedAdHelper does so after
     * enableSkipWhenPremium).
     */
    public static String getRewardedAdUnitId(Context context, boolean noPremium)
    {
        if (noPremium && UserPrefs.isPremiumUser(context))
            return "";
        else
            return ID_ADMOB_REWARDED;
    }

    /**
     * The response body is ignored. For ACTION_RELOAD the config is refetched in both callbacks,
     * so a failed report still refreshes the stored config.
     */
    public static void reportAction(final Context context, final int action)
    {
        JsonRequestBuilder.create(context)
                .setUrl(URL_ACTION_CALL)
                .addParam("action", String.valueOf(action))
                .setListener(new JsonRequestBuilder.ResponseListener()
                {
                    @Override
                    public void onSuccess(Context context, String response)
                    {
                        if (action == ACTION_RELOAD)
                            fetchAdConfig(context);
                    }

                    @Override
                    public void onError(Context context, VolleyError error)
                    {
                        if (action == ACTION_RELOAD)
                            fetchAdConfig(context);
                    }
                })
                .send();
    }

    /**
     * The listener runs asynchronously, so stored values change only after a response arrives and
     * parses. A missing key or non-integer value throws JSONException at that get call, which is
     * printed; saves already made stay applied and later ones are skipped. For example, a response
     * without "reload_limit" still stores the engaged flag and the priority, but not the ads
     * config or the secondary config. A network error leaves every stored value as it was.
     */
    public static void fetchAdConfig(final Context context)
    {
        try
        {
            JsonRequestBuilder.create(context)
                    .setUrl(URL_ADMOB_CONFIG)
                    .setListener(new JsonRequestBuilder.ResponseListener()
                    {
                        @Override
                        public void onSuccess(Context context, String response)
                        {
                            try
                            {
                                JSONObject json = new JSONObject(response);

                                // The server sends flags as integers; only exactly 1 counts as
                                // true, and any other number counts as false.
                                AdManager.saveEngagedUser(
                                        context,
                                        json.getInt("is_engaged_user") == 1
                                );
                                // Passed as the raw int; saveAdmobPriority turns it into a
                                // boolean.
                                AdManager.saveAdmobPriority(
                                        context,
                                        json.getInt("is_admob_priority")
                                );
                                AdManager.saveAdmobReloadLimit(
                                        context,
                                        json.getInt("reload_limit")
                                );
                                // Argument order must match saveAdsConfig's parameters:
                                // "explore_expand_ads_count" is stored as the explore count, and
                                // "svid_ads_count" fills the third (spotlight) slot.
                                AdManager.saveAdsConfig(
                                        context,
                                        json.getInt("home_ads_count"),
                                        json.getInt("explore_expand_ads_count"),
                                        json.getInt("svid_ads_count"),
                                        json.getInt("find_friend_ads_count"),
                                        json.getInt("ads_interval"),
                                        json.getString("ads_sequence"),
                                        json.getInt("click_limit_count"),
                                        json.getInt("available_for_ads") == 1
                                );

                                // save secondary ad config
                                NativeAdLoader.saveSecondaryAdConfig(context, json);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error)
                        {

                        }
                    }).send();
        }
        catch (OutOfMemoryError e)
        {
            // This covers only building and queueing the request; the parsing in onSuccess runs
            // later, outside this try.
            e.printStackTrace();
        }
    }

    /**
     * Defaults apply until a config has been saved: click limit 100, home count 1, reload limit 2
     * and explore count 1.
     */
    public static int getAdmobClickLimit(Context context)
    {
        return AppPreferences.sharedPreferences(context)
                .getInt(CONFIG_CLICK_LIMIT_COUNT, 100);
    }
    public static int getHomeAdsCount(Context context)
    {
        return AppPreferences.sharedPreferences(context)
                .getInt(CONFIG_HOME_ADS_COUNT, 1);
    }
    public static int getAdmobReloadLimit(Context context)
    {
        return AppPreferences.sharedPreferences(context)
                .getInt(CONFIG_ADMOB_RELOAD_LIMIT, 2);
    }
    public static int getExploreAdsCount(Context context)
    {
        return AppPreferences.sharedPreferences(context)
                .getInt(CONFIG_EXPLORE_ADS_COUNT, 1);
    }
    /**
     * False until the server reports is_engaged_user as 1; BannerAds.loadBannerIfEngaged shows a
     * banner only when this is true.
     */
    public static boolean isEngagedUser(Context context)
    {
        return AppPreferences.sharedPreferences(context)
                .getBoolean(CONFIG_IS_ENGAGED_USER, false);
    }

    /**
     * Reads one stored flag with a default of false, so anything gated on it stays off until a
     * fetched config stores available_for_ads as 1.
     */
    public static boolean isAvailableForAds(Context context, int location)
    {
        return AppPreferences.sharedPreferences(context)
                .getBoolean(CONFIG_AVAILABLE_FOR_ADS, false);
    }

    /**
     * All values go through one editor and one apply(), so they are committed together and written
     * to disk asynchronously.
     */
    public static void saveAdsConfig(
            Context context,
            int homeAdsCount,
            int exploreAdsCount,
            int spotlightAdsCount,
            int findFriendAdsCount,
            int adsInterval,
            String adsSequence,
            int clickLimit,
            boolean availableForAds)
    {
        AppPreferences.sharedPreferences(context).edit()
                .putInt(CONFIG_HOME_ADS_COUNT, homeAdsCount)
                .putInt(CONFIG_EXPLORE_ADS_COUNT, exploreAdsCount)
                .putInt(CONFIG_SVID_ADS_COUNT, spotlightAdsCount)
                .putInt(CONFIG_FIND_FRIEND_ADS_COUNT_COUNT, findFriendAdsCount)
                .putInt(CONFIG_ADS_INTERVAL, adsInterval)
                .putInt(CONFIG_CLICK_LIMIT_COUNT, clickLimit)
                .putString(CONFIG_ADS_SEQUENCE, adsSequence)
                .putBoolean(CONFIG_AVAILABLE_FOR_ADS, availableForAds)
                .apply();
    }

    /**
     * Stores true only for 1; any other value, such as 0 or 2, stores false.
     */
    public static void saveAdmobPriority(Context context, int isPriority)
    {
        AppPreferences.sharedPreferences(context).edit()
                .putBoolean(CONFIG_ADMOB_PRIORITY, isPriority == 1)
                .apply();
    }

    public static void saveEngagedUser(Context context, boolean isEngaged)
    {
        AppPreferences.sharedPreferences(context).edit()
                .putBoolean(CONFIG_IS_ENGAGED_USER, isEngaged)
                .apply();
    }

    public static void saveAdmobReloadLimit(Context context, int limit)
    {
        AppPreferences.sharedPreferences(context).edit()
                .putInt(CONFIG_ADMOB_RELOAD_LIMIT, limit)
                .apply();
    }
}
