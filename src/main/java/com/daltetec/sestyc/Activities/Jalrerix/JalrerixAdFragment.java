/*
 * Shows one native ad in a slot driven by the host activity, with a progress bar that counts
 * toward a timeout. On view creation the fragment asks the host, through AdFragmentListener, for
 * the ad at its "position" argument. The host answers by calling showAd and moves the bar by
 * calling advanceProgress repeatedly. Past the limit the host gets onTimeout for that position,
 * and retryAd resets the count and asks again unless an ad has already been bound.
 */
package com.daltetec.sestyc.Activities.Jalrerix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.daltetec.sestyc.R;
import com.google.android.ads.nativetemplates.JalrerixTemplateView;
import com.google.android.gms.ads.nativead.NativeAd;

public class JalrerixAdFragment extends Fragment
{
    private AdFragmentListener listener;
    private int position;
    private ProgressBar progressBar;

    private final int timeoutMs=5000;
    private int progress=0;
    private JalrerixTemplateView templateView;

    private boolean adLoaded=false;

    interface AdFragmentListener
    {
        void requestAd(int position);
        void onTimeout(int position);
    }

    public JalrerixAdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be an Activity that implements AdFragmentListener; otherwise attaching
        // throws ClassCastException.
        Activity activity=(Activity)context;
        try
        {
            listener=(AdFragmentListener) activity;

        }catch (ClassCastException e)
        {
            throw new ClassCastException("should implement onStickerSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup mainView=(ViewGroup)inflater.inflate(R.layout.jalrerix_admob_ads_fragment, container, false);


        // The fragment must be created with an arguments bundle that holds "position".
        position=getArguments().getInt("position");
        progressBar=mainView.findViewById(R.id.videoProgress);
        templateView = mainView.findViewById(R.id.my_template);

        listener.requestAd(position);


        return mainView;
    }

    public void showAd(NativeAd nativeAd)
    {
        adLoaded=true;
        templateView.bindNativeAd(nativeAd,true);

    }

    public void retryAd()
    {
        progress=0;
        if (!adLoaded)
        {
            listener.requestAd(position);
        }
    }

    public void advanceProgress()
    {
        // Each call adds 10, and the bar is set to progress*100/timeoutMs, so after 250 calls
        // progress is 2500 and the bar is set to 50. onTimeout fires at 4950, after 495 calls, and
        // again on every later call until retryAd resets progress.
        progress+=10;
        progressBar.setProgress(progress*100/timeoutMs);

        if (progress>= 4950)
        {
            listener.onTimeout(position);
        }

    }

}
