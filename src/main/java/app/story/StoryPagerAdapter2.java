/*
 * Supplies one pager page per story entry, picking the fragment from the entry's type. Each
 * fragment is cached on the entry itself, so the same instance is reused and can be reached later.
 * getItem packs the displayed position, the entry's index and the story or ad into the fragment's
 * arguments. setCurrentPosition then walks every entry to tell each cached fragment which page is
 * displayed and to pause the others. releaseFragments drops the user-story fragments and the
 * session, so getItem must not be asked for a type 101 page after it.
 */
package app.story;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.util.UserPrefs;

import com.daltetec.sestyc.Objects.StoryData;

import java.util.ArrayList;

import app.common.PlaceholderFragment;
import app.story2.StoryAdFragment;
import app.story2.StoryFragment;
import app.story2.StoryLiveFragment;
import app.story2.StoryViewerFragment;

public class StoryPagerAdapter2 extends FragmentStatePagerAdapter {
        private final Context context;
        private final ArrayList<StoryData> storyList;
        /**
         * The page the viewer is on. It is copied into a fragment's arguments when getItem runs,
         * so fragments built later see the latest value set by setCurrentPosition.
         */
        private int currentPosition;
        /**
         * Passed only to type 101 fragments, as start_story_item, and it reaches them only on
         * their next getItem call.
         */
        private int startItem = 0;

        /**
         * Used to tell the signed-in user's own story apart from others; releaseFragments sets it
         * to null.
         */
        private UserPrefs session;



        public StoryPagerAdapter2(FragmentManager fm, Context context, ArrayList<StoryData> storyList, int currentPosition) {
            super(fm);
            this.context = context;
            this.storyList = storyList;
            this.currentPosition = currentPosition;

            session = new UserPrefs(this.context);
        }

        @Override
        public int getCount() {
            return storyList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The entry's type picks the fragment: 101 for user stories, 102 for live and 103 for
            // ads. Any other type gets a fresh PlaceholderFragment with no arguments, which is
            // never cached.
            Fragment fragmentInstance;

            //jika storydata pada position menampilkan user
            //maka buat storyfragment.
            if (storyList.get(position).getType() == 101) {
                //arguments to send to story fragment
                Bundle bundle = new Bundle();
                bundle.putInt("current_displayed_position", currentPosition);
                bundle.putInt("story_data_position", position);
                bundle.putInt("start_story_item", startItem);


                bundle.putSerializable("story_data", storyList.get(position));

                // The signed-in user's own stories get a StoryViewerFragment kept in the entry's
                // AdRequest slot; everyone else's get a StoryFragment kept in the BannerLoader
                // slot. A cached instance is reused and only its arguments are replaced.
                if (storyList.get(position).getUserId().equals(session.getUserId())) {

                    fragmentInstance = storyList.get(position).getAdRequest();
                    if (fragmentInstance == null) {
                        StoryViewerFragment storyViewerFragment = new StoryViewerFragment();
                        fragmentInstance = storyViewerFragment;
                        storyList.get(position).setAdRequest(storyViewerFragment);
                    }
                    fragmentInstance.setArguments(bundle);
                } else {
                    fragmentInstance = storyList.get(position).getBannerLoader();
                    if (fragmentInstance == null) {
                        StoryFragment storyFragment = new StoryFragment();
                        fragmentInstance = storyFragment;
                        storyList.get(position).setBannerLoader(storyFragment);
                    }
                    fragmentInstance.setArguments(bundle);
                }


            } else if (storyList.get(position).getType() == 102) {
                Bundle bundle = new Bundle();
                bundle.putInt("current_displayed_position", currentPosition);
                bundle.putInt("story_data_position", position);
                // Live entries carry no start item, and their StoryLiveFragment is kept in the
                // VideoLoader slot.
                bundle.putSerializable("story_data", storyList.get(position));

                fragmentInstance = storyList.get(position).getVideoLoader();
                if (fragmentInstance == null) {
                    StoryLiveFragment storyLiveFragment = new StoryLiveFragment();
                    fragmentInstance = storyLiveFragment;
                    storyList.get(position).setVideoLoader(storyLiveFragment);
                }
                fragmentInstance.setArguments(bundle);

            } else if (storyList.get(position).getType() == 103) {
                Bundle bundle = new Bundle();
                bundle.putInt("current_displayed_position", currentPosition);
                bundle.putInt("story_data_position", position);
                // Ad pages receive only the StoryAd held by the entry, not the entry itself; their
                // StoryAdFragment is kept in the TrackingHandler slot.
                bundle.putSerializable("story_ad", storyList.get(position).getStoryAd());
                fragmentInstance = storyList.get(position).getTrackingHandler();
                if (fragmentInstance == null) {
                    StoryAdFragment storyAdFragment = new StoryAdFragment();
                    fragmentInstance = storyAdFragment;
                    storyList.get(position).setTrackingHandler(storyAdFragment);
                }
                fragmentInstance.setArguments(bundle);
            } else {
                fragmentInstance = new PlaceholderFragment();
            }

            return fragmentInstance;
        }


        /**
         * Clears only the two user-story slots. Live and ad fragments stay cached on their entries
         * and keep receiving setCurrentPosition calls.
         */
        public void releaseFragments() {
            for (int i = 0; i < storyList.size(); i++) {
                storyList.get(i).setAdRequest(null);
                storyList.get(i).setBannerLoader(null);
            }

            session = null;
        }

        /**
         * Pushes the new position to every cached fragment and pauses all but the current one. A
         * fragment that gets its own position back resumes its page.
         */
        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
            // Every cached fragment is told, not only those near the page. Moving to page 2 with
            // fragments cached for entries 1, 2 and 3 sends the new position to all three and then
            // pauses the fragments of entries 1 and 3.
            for (int i = 0; i < storyList.size(); i++) {
                // Within each entry the fragment is told the new page before it is paused.
                if (storyList.get(i).getAdRequest() != null) {
                    StoryViewerFragment storyViewerFragment = storyList.get(i).getAdRequest();
                    storyViewerFragment.onPageSelected(this.currentPosition);
                }

                if (storyList.get(i).getBannerLoader() != null) {
                    StoryFragment storyFragment = storyList.get(i).getBannerLoader();
                    storyFragment.onDisplayedPositionChanged(this.currentPosition);
                }

                if (storyList.get(i).getVideoLoader() != null) {
                    StoryLiveFragment storyLiveFragment = storyList.get(i).getVideoLoader();
                    storyLiveFragment.onPageSelected(this.currentPosition);
                }

                if (storyList.get(i).getTrackingHandler() != null) {
                    StoryAdFragment storyAdFragment = storyList.get(i).getTrackingHandler();
                    storyAdFragment.onPageSelected(this.currentPosition);
                }


                //if its not the fragment we're looking at, pause the fragment
                if (i != currentPosition) {
                    if (storyList.get(i).getAdRequest() != null) {
                        StoryViewerFragment storyViewerFragment = storyList.get(i).getAdRequest();
                        storyViewerFragment.pauseStory(true);
                    }

                    if (storyList.get(i).getBannerLoader() != null) {
                        StoryFragment storyFragment = storyList.get(i).getBannerLoader();
                        storyFragment.pauseStory(true);
                    }

                    if (storyList.get(i).getVideoLoader() != null) {
                        StoryLiveFragment storyLiveFragment = storyList.get(i).getVideoLoader();
                        // Live fragments use pauseProgress() rather than pauseStory.
                        storyLiveFragment.pauseProgress();
                    }

                    if (storyList.get(i).getTrackingHandler() != null) {
                        StoryAdFragment storyAdFragment = storyList.get(i).getTrackingHandler();
                        storyAdFragment.pauseStory(true);
                    }
                }
            }
        }

        /**
         * Only later getItem calls for type 101 entries read this value, so it must be set before
         * those pages are built for them to receive it.
         */
        public void setStartItem(int startItem) {
            this.startItem = startItem;
        }
    }
