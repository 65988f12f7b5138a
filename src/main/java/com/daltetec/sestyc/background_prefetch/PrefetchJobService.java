/*
 * Runs as a scheduled job that refreshes two stored server responses, the home screen and explore
 * feeds, and, when image caching is on, walks their content to queue display pictures, images and
 * videos for the download services. onStartJob starts a thread that trims the image cache and
 * sends the home request. The home success handler stores the response, collects home media and
 * then sends the explore request, whose handler stores that response, collects explore media and
 * ends the job. The two requests run one after the other, and a request error ends the job without
 * a reschedule.
 */
package com.daltetec.sestyc.background_prefetch;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.util.HttpRequest;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.SessionManager;
import ads.SestycAdsData;
import com.daltetec.sestyc.ads.AdParser;
import app.util.FeedJsonMapper;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Objects.ProfileGallery;
import com.daltetec.sestyc.Objects.RecentlyActive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job that prefetches the home screen and explore responses
 * and queues their media for download.
 * */
public class PrefetchJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        startPrefetch(params);
        // Returning true tells JobScheduler the work continues on another thread; the job stays
        // active until one of the jobFinished calls in the request callbacks.
        return true;
    }

    private void startPrefetch(final JobParameters params){
        Thread thread = new Thread(()->{
            // The caching flag is read once here and captured by both response handlers, so both
            // stages of this run follow the same value.
            boolean cache = ImageCache.isCachingEnabled(this);

            if(cache){
                ImageCache.trimCache(this);
            }

            SessionManager sessionManager = new SessionManager(this);
            PrefetchRequest prefetchRequest = new PrefetchRequest(
                    this,
                    Request.Method.POST,
                    "https://backend.example/app/prefetch_home_screen.php",
                    s -> {
                        String str = "current time home screen fetch" + new SimpleDateFormat(
                                "yyyyMMddhhmmss",
                                Locale.getDefault()
                        ).format(new Date());

                        // The response is stored whether or not caching is on; only media
                        // collection depends on the flag.
                        PrefetchResponseCache.saveHomeResponse(s, this);

                        // With caching off this stays empty and nothing is queued, but the explore
                        // request still runs.
                        ArrayList<String> mediaPaths = new ArrayList<>();
                        if(cache){
                            mediaPaths = collectHomeData(s);
                        }

                        // The explore request is sent only after a successful home response; a
                        // home error ends the job without fetching explore.
                        fetchExplore(params, mediaPaths, cache);
                    },
                    volleyError -> jobFinished(params, false),
                    sessionManager
            );
            HttpRequest.obtainQueue(this).add(prefetchRequest);
        });
        thread.start();
    }


    private void fetchExplore(final JobParameters params,
                              final ArrayList<String> mediaPaths,
                              final boolean cache){

        SessionManager sessionManager = new SessionManager(this);
        StringRequest prefetchRequestForExplore = new StringRequest(
                Request.Method.POST,
                "https://backend.example/app/prefetch_explore.php",
                s -> {
                    String str = "current time explore fetch " + new SimpleDateFormat("yyyyMMddhhmmss",
                            Locale.getDefault()).format(new Date());

                    // Stored before parsing, so an explore body that fails to parse is still
                    // saved.
                    PrefetchResponseCache.saveExploreResponse(s, this);

                    if(cache){
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The explore payload is a string field inside the response that holds
                            // its own JSON, passed through TextFormatter.format before it is
                            // parsed.
                            String exploreData = TextFormatter.format(
                                    jsonObject.getString("main_explore_data")
                            );

                            // Explore media paths are appended to the same list that already holds
                            // the home paths.
                            collectExploreData(exploreData, mediaPaths);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // false means no reschedule; this also runs after a JSONException, so a bad
                    // explore body still ends the job.
                    jobFinished(params, false);
                },
                error -> jobFinished(params, false)
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> map = new HashMap<>();
                // The session's user id is sent both as key_owner and as user_id, together with
                // the session key.
                map.put("key_owner", sessionManager.getUserId());
                map.put("session_key", sessionManager.getSessionKey());
                map.put("user_id",   sessionManager.getUserId());

                return map;
            }
        };
        HttpRequest.obtainQueue(this).add(prefetchRequestForExplore);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks JobScheduler not to reschedule the job when it stops it early.
        return false;
    }

    // Cache function for specific kind
    // Each function queues a download for one kind of media

    /**
     * Queues a display picture to be downloaded by FetchMediaImageService
     * and stored in its directory.
     *
     * @param imageUrl: file name of the display picture on the server
     * */
    private void cacheDisplayPicture(String imageUrl){
        FetchMediaImageService.enqueueImage(this, imageUrl, 1);
    }

    /**
     * Type 0 fetches the full-size image from the content_file folder into imageDirectory.
     */
    private void cacheContentImage(String imageUrl){
        FetchMediaImageService.enqueueImage(this, imageUrl, 0);
    }

    /**
     * Type 3 fetches from the compressed image folder into imageCompressedDirectory, so the same
     * name can exist in both local folders.
     */
    private void cacheCompressedImage(String imageUrl){
        FetchMediaImageService.enqueueImage(this, imageUrl, 3);
    }

    /**
     * Type 2 fetches the compressed story image into storyImageCompressedDirectory.
     */
    private void cacheStoryImage(String storyUrl){
        FetchMediaImageService.enqueueImage(this, storyUrl, 2);
    }

    /**
     * Videos go to the separate video service, which uses one fixed server folder.
     */
    private void cacheVideo(String videoUrl){
        FetchMediaVideoService.enqueueVideo(this, videoUrl);
    }


    /**
     * Reads JSON array text into strings. Text that is not a JSON array, such as "a.jpg", gives an
     * empty list, and items read before an error stay in the list, so callers never get null.
     */
    private ArrayList<String> parseStringArray(String jsonArrayStr){
        ArrayList<String> stringArray = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            // iterating through the JSON Array, ready to parse
            for(int i = 0; i < jsonArray.length(); i++){
                stringArray.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringArray;
    }

    /**
     * Builds gallery entries from the explore payload, then queues downloads for each and appends
     * their paths to mediaPaths, which it also returns. Both explore_data and ads_data must be
     * present; a JSONException stops the remaining work, though downloads and paths already added
     * remain.
     */
    private ArrayList<String> collectExploreData(String exploreData,
                                                 ArrayList<String> mediaPaths){

        try {
            ArrayList<ProfileGallery> galleries = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(exploreData);
            JSONArray explore_data = jsonObject.getJSONArray("explore_data");
            JSONArray ads_data = jsonObject.getJSONArray("ads_data");

            ArrayList<SestycAdsData> adsData = new ArrayList<>(AdParser.parseAds(ads_data));

            FeedJsonMapper momentCommentParser = new FeedJsonMapper(this);
            for(int i = 0; i < explore_data.length(); i++){
                JSONObject explore_datum;
                explore_datum = explore_data.getJSONObject(i);
                // Only the first ad is used, and only when there are at least 20 explore items:
                // with 25 items and 3 ads the list has 26 entries and the ad sits at index 19.
                if(i == 19 && adsData.size() > 0){
                    // the first advertisement is put before the 20th explore item
                    galleries.add(new ProfileGallery(adsData.get(0)));
                }
                galleries.add(momentCommentParser.parseProfileGallery(explore_datum));
            }

            // to put arrays of path of media contents
            for(int i = 0; i < galleries.size(); i++){
                ProfileGallery exploreData_i = galleries.get(i);
                // Entries with feed type 2001 are handled as ads in the else branch.
                if(exploreData_i.getFeedType() != 2001) {
                    cacheDisplayPicture(exploreData_i.getDisplayPicture());

                    // A value starting with "[" is a JSON array of several pictures.
                    // An empty value is handled as a single picture.
                    if (exploreData_i.getPostPicture().startsWith("[")) {

                        ArrayList<String> paths = parseStringArray(
                                exploreData_i.getPostPicture()
                        );
                        for (int j = 0; j < paths.size(); j++) {
                            if(j == 0){
                                // the first picture is also cached as a compressed copy
                                cacheCompressedImage(paths.get(j));
                            }
                            cacheContentImage(paths.get(j));
                            mediaPaths.add(paths.get(j));
                        }

                    }
                    else{

                        // The video field may hold the text "null" as well as a Java null; either
                        // means the post has no video.
                        if(exploreData_i.getVideoUrl() != null && !exploreData_i.getVideoUrl().equals("null")){
                            cacheVideo(exploreData_i.getVideoUrl());
                            mediaPaths.add(exploreData_i.getVideoUrl());
                        }
                        // Single-picture posts queue both a compressed copy and the full image
                        // under the same name; when there is a video, the picture is queued as
                        // well.
                        cacheCompressedImage(exploreData_i.getPostPicture());
                        cacheContentImage(exploreData_i.getPostPicture());
                        mediaPaths.add(exploreData_i.getPostPicture());

                    }

                }
                else{
                    SestycAdsData ad = galleries.get(i).getSestycAdsData();

                    // Ad content types 101 and 102 carry one media URL and also queue the
                    // advertiser's display picture; any other type stores a JSON array of URLs and
                    // queues no display picture.
                    if (ad.getContent().getContentType() == 101 ||
                            ad.getContent().getContentType() == 102) {
                        cacheDisplayPicture(ad.getDisplayPicture());
                        cacheContentImage(ad.getContent().getMediaUrl());
                        mediaPaths.add(ad.getContent().getMediaUrl());
                    }
                    else {

                        ArrayList<String> paths = parseStringArray(ad.getContent().getMediaUrl());
                        for (int j = 0; j < paths.size(); j++) {
                            cacheContentImage(paths.get(j));
                            mediaPaths.add(paths.get(j));
                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mediaPaths;
    }

    /**
     * Parses every section of the home response into model objects first, then queues downloads
     * section by section. All five arrays must be present; because parsing finishes before the
     * first enqueue, a JSONException while parsing queues nothing and returns an empty list.
     */
    private ArrayList<String> collectHomeData(String homeData){
        ArrayList<String> mediaPaths = new ArrayList<>();
        try {
            ArrayList<Moment> moments = new ArrayList<>();
            ArrayList<RecentlyActive> recentlyActives = new ArrayList<>();
            ArrayList<StoryData> storyData = new ArrayList<>();
            ArrayList<StoryData> liveData = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(homeData);
            JSONArray moment_data = jsonObject.getJSONArray("moment_data");
            JSONArray recently_active_data = jsonObject.getJSONArray("recently_active_data");
            JSONArray story_data = jsonObject.getJSONArray("story_data");
            JSONArray ads_data = jsonObject.getJSONArray("ads_data");
            JSONArray live_stream_data = jsonObject.getJSONArray("live_stream_data");
            FeedJsonMapper momentCommentParser = new FeedJsonMapper(this);
            ArrayList<SestycAdsData> adsData = new ArrayList<>(AdParser.parseAds(ads_data));
            if(adsData.size() > 0){
                for(int i = 0; i < adsData.size(); i++){
                    // All ads are placed ahead of the parsed moments, so their media is queued
                    // first.
                    moments.add(new Moment(adsData.get(i)));
                }
            }

            for(int i = 0; i < moment_data.length(); i++){
                JSONObject moment_datum;
                moment_datum = moment_data.getJSONObject(i);
                moments.add(momentCommentParser.parseMoment(moment_datum));
            }

            for(int i = 0; i < recently_active_data.length(); i++){
                JSONObject ara;
                ara = recently_active_data.getJSONObject(i);
                recentlyActives.add(momentCommentParser.parseRecentlyActive(ara));
            }


            for(int i = 0; i < story_data.length(); i++){
                JSONObject mmm;
                mmm = story_data.getJSONObject(i);
                storyData.add(momentCommentParser.parseStoryData(this, mmm));
            }

            for(int i = 0; i < live_stream_data.length(); i++){
                JSONObject yyyy = live_stream_data.getJSONObject(i);

                StoryData LiveStream = new StoryData();
                // Live entries are built by hand with type 102; only their display pictures are
                // queued below.
                LiveStream.setType(102);
                Log.e("live_streamer", yyyy.getString("user_name"));
                LiveStream.setUserName(yyyy.getString("user_name"));
                LiveStream.setDisplayName(yyyy.getString("display_name"));
                LiveStream.setPictureFrame(yyyy.getString("picture_frame"));
                LiveStream.setDisplayPicture(yyyy.getString("display_picture"));
                LiveStream.setVerified(yyyy.getInt("is_verified") == 1);
                liveData.add(LiveStream);
            }
            // Caching Display Picture For Recently Active (Specifically)
            for(int i = 0; i < recentlyActives.size(); i++){
                // Empty display picture names are skipped so no work item is queued for them.
                if(recentlyActives.get(i).getDisplayPicture().length() > 0){
                    cacheDisplayPicture(recentlyActives.get(i).getDisplayPicture());
                }
            }

            // Caching Display Picture and Story Data for Story Section
            for(int i = 0; i < storyData.size(); i++){
                if(storyData.get(i).getDisplayPicture().length() > 0){
                    cacheDisplayPicture(storyData.get(i).getDisplayPicture());
                }
                // Only each user's last story is checked. If its image is empty, none of that
                // user's stories are queued; otherwise the last image is also queued as a
                // compressed story image, then every story's image and any non-empty video.
                if(storyData.get(i).getStoryList()
                        .get(storyData.get(i).getStoryList().size()-1)
                        .getStoryImage().length() > 0){

                    cacheStoryImage(storyData.get(i).getStoryList()
                            .get(storyData.get(i).getStoryList().size()-1)
                            .getStoryImage());
                    for(int j = 0;
                        j < storyData.get(i).getStoryList().size();
                        j++){

                        cacheContentImage(storyData.get(i).getStoryList().get(j).getStoryImage());
                        mediaPaths.add(storyData.get(i).getStoryList().get(j).getStoryImage());

                        if(storyData.get(i).getStoryList().get(j).getStoryVideo().length() > 0){
                            cacheVideo(storyData.get(i).getStoryList().get(j).getStoryVideo());
                            mediaPaths.add(storyData.get(i).getStoryList().get(j).getStoryVideo());
                        }
                    }
                }
            }

            // Caching Display Picture for Live Stream
            for(int i = 0; i < liveData.size(); i++){
                if(liveData.get(i).getDisplayPicture().length() > 0){
                    cacheDisplayPicture(liveData.get(i).getDisplayPicture());
                }
            }

            // Caching Moment Data
            for(int i = 0; i < moments.size(); i++){
                // Ads here follow the same rules as in collectExploreData: types 101 and 102 hold
                // one URL, others a JSON array.
                if(moments.get(i).getFeedType() == 2001){
                    SestycAdsData ad = moments.get(i).getSestycAdsData();

                    if(ad.getContent().getContentType() == 101 ||
                            ad.getContent().getContentType() == 102){
                        cacheDisplayPicture(ad.getDisplayPicture());
                        cacheContentImage(ad.getContent().getMediaUrl());
                        mediaPaths.add(ad.getContent().getMediaUrl());
                    }
                    else{
                        ArrayList<String> paths = parseStringArray(
                                ad.getContent().getMediaUrl()
                        );
                        for(int j = 0; j < paths.size(); j++){

                            cacheContentImage(paths.get(j));
                            mediaPaths.add(paths.get(j));
                        }
                    }

                }
                else{
                    if(moments.get(i).getDisplayPicture().length() > 0){
                        cacheDisplayPicture(moments.get(i).getDisplayPicture());
                    }
                    if(moments.get(i).getPostPicture().length() > 0){

                        // Post type 103 stores several pictures as a JSON array, while other types
                        // hold one file name. Unlike explore, no compressed copies are queued for
                        // home posts.
                        if(moments.get(i).getPostType() == 103){
                            ArrayList<String> paths = parseStringArray(moments.get(i).getPostPicture());
                            for(int j = 0; j < paths.size(); j++){
                                cacheContentImage(paths.get(j));
                                mediaPaths.add(paths.get(j));
                            }
                        }
                        else{
                            cacheContentImage(moments.get(i).getPostPicture());
                            mediaPaths.add(moments.get(i).getPostPicture());
                        }
                    }

                    // A post can have both pictures and a video; each is queued when its name is
                    // non-empty.
                    if(moments.get(i).getPostVideo().length() > 0){
                        cacheVideo(moments.get(i).getPostVideo());
                        mediaPaths.add(moments.get(i).getPostVideo());
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return mediaPaths;
    }


}
