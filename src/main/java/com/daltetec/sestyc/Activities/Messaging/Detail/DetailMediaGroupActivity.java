/*
 * Shows the shared media of a chat room in three tabs: photos and videos, files, and links. It
 * uses the same MagicIndicator strip as the private chat detail screen. Room id, name and type
 * come from intent extras and go straight to ChatDetailPagerAdapter. The theme helper's dark-mode
 * result picks the tab colors before setupTabs builds the strip and binds it to the pager.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.chat.detail.ChatDetailPagerAdapter;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class DetailMediaGroupActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Read from the roomId, roomName and roomType extras with no defaults, so a missing extra
     * reaches the adapter as null.
     */
    String roomId, roomName, roomType;
    ImageView backButton;
    private ViewPager viewPager;
    private MagicIndicator tabIndicator;
    /**
     * Stays false until onCreate stores the theme result; setupTabs runs after that so the colors
     * match the theme.
     */
    private boolean darkMode = false;

    /**
     * Indicator and clip colors swap between themes. In dark mode the indicator is blue and the
     * title text over it is white; in light mode the indicator is white with blue text clipped
     * over it.
     */
    private int indicatorColor(){
        String color ;
        if(darkMode){
            color = "#2e80eb";
        } else {
            color = "#ffffff";
        }

        return Color.parseColor(color);
    }

    private int tabClipColor(){
        String color ;
        if(darkMode){
            color = "#ffffff";
        } else {
            color = "#2e80eb";
        }

        return Color.parseColor(color);
    }

    /**
     * Picks the strip background drawable that matches the current theme.
     */
    private int tabBackgroundResource(){
        if(darkMode){
            return R.drawable.ui_dark_search_main_container_tab_background;
        } else {
            return R.drawable.ui_light_search_main_container_tab_background;
        }
    }

    /**
     * Color of title text outside the indicator: white in dark mode, light blue otherwise.
     */
    private int tabTextColor(){
        String color ;
        if(darkMode){
            color = "#ffffff";
        } else {
            color = "#82b3f3";
        }

        return Color.parseColor(color);
    }

    /**
     * Returns the empty string for any position other than 0, 1 or 2; the navigator below asks
     * only for those three.
     */
    private String tabTitle(int position){
        String tabTitle = "";

        switch (position){
            case 0:{
                tabTitle = getString(R.string.photo_and_video);
                break;
            }
            case 1:{
                tabTitle = getString(R.string.file);
                break;
            }
            case 2:{
                tabTitle = getString(R.string.link);
                break;
            }
        }

        return tabTitle;
    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    /**
     * Each title is at least a third of the screen width and weighs 1, so the three tabs split the
     * strip equally. Clicking a title selects its page, and ViewPagerHelper.bind moves the
     * indicator as the pager scrolls.
     */
    private void setupTabs(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        tabIndicator.setBackgroundResource(tabBackgroundResource());

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);

                float height = UIUtil.dip2px(context, 55.0);
                float paddingValue = UIUtil.dip2px(context, 5.0);

                // A 55dp height minus 5dp top and bottom gives a 45dp pill. Its 22.5dp radius
                // makes the ends semicircles, and it is inset by 5dp on both axes.
                float lineHeight = height - (2f * paddingValue);
                float lineWidth = UIUtil.dip2px(context, 100.0);

                indicator.setLineHeight(lineHeight);
                indicator.setLineWidth(lineWidth);
                indicator.setRoundRadius(lineHeight / 2);
                indicator.setYOffset(paddingValue);
                indicator.setXOffset(paddingValue);
                indicator.setColors(indicatorColor());
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ClipPagerTitleView simplePagerTitleView = new ClipPagerTitleView(context);
                simplePagerTitleView.setText(tabTitle(index));
                simplePagerTitleView.setTextColor(tabTextColor());
                simplePagerTitleView.setClipColor(tabClipColor());
                // On a 1080 px wide screen each title is at least 360 px wide.
                simplePagerTitleView.setMinimumWidth(screenWidth /3);
                // Size and padding are pixel values: 14dp converted with dip2px, and a fixed 20 px
                // on the left and right.
                simplePagerTitleView.setTextSize(UIUtil.dip2px(context, 14.0));
                simplePagerTitleView.setPadding(20,0,20,0);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured from getTitleView, so each title selects its own page.
                        viewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public int getCount() {
                // Fixed at three, matching the cases tabTitle handles.
                return 3;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }
        });

        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The returned flag must be stored before setupTabs so the color helpers see the active
        // theme.
        darkMode = StatusBarHelper.applyTheme(this);

        setContentView(R.layout.activity_detail_media_group);

        roomId = getIntent().getStringExtra("roomId");
        roomName = getIntent().getStringExtra("roomName");
        roomType = getIntent().getStringExtra("roomType");

        tabIndicator = findViewById(R.id.magicIndicator);

        backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        viewPager = findViewById(R.id.viewPager);

        // The room type comes from the intent rather than being fixed. An offscreen limit of 3
        // keeps up to three pages on each side alive once created.
        ChatDetailPagerAdapter pagerAdapter = new ChatDetailPagerAdapter(this.getSupportFragmentManager(), this, roomId, roomName, roomType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);

        setupTabs();
    }
}
