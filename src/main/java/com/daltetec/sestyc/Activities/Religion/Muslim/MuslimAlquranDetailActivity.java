/*
 * Shows Quran verses for either one surah or one juz, picked by the "surat_id" extra: a non-empty
 * surahId means surah mode and an empty one means juz mode. init posts both ids to the server. In
 * surah mode the reply's "ayat_content" array becomes the whole list at once. In juz mode it is an
 * object of pages whose keys go into pageKeys, and showPage shows them one at a time. ayatList is
 * the list AyahAdapter draws from, so each refill is followed by notifyDataSetChanged, and in juz
 * mode messageContainer serves as the next-page button.
 */
package com.daltetec.sestyc.Activities.Religion.Muslim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AyahAdapter;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Religion.Object.SurahDetailObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuslimAlquranDetailActivity extends AppCompatActivity {

    // List
    private final ArrayList<SurahDetailObject> ayatList = new ArrayList<>();
    /**
     * Page keys of the juz reply, in the order the keys iterator returned them; pageIndex points
     * into this list.
     */
    private final ArrayList<String> pageKeys = new ArrayList<>();

    // Objects
    private JSONObject ayatContent;

    // Adapters
    private AyahAdapter adapter;

    // Widget
    private ImageView backButton;
    private CardView messageContainer;
    private RecyclerView recyclerView;
    private TextView titleText, subTitleText;
    private NestedScrollView mainContainer;
    private RelativeLayout loadingContainer;

    // Variables
    private String surahId;
    private String juzId;
    private String surahTitle;
    /**
     * Index of the juz page on screen; it starts at 0 and only moves forward through onNextPage.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_muslim_alquran_detail);

        // Assign Variable
        surahId = getIntent().getStringExtra("surat_id");
        juzId = getIntent().getStringExtra("juz_id");
        surahTitle = getIntent().getStringExtra("surat_title");
        titleText = findViewById(R.id.title);
        subTitleText = findViewById(R.id.subTitle);
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.actionBarBack);
        messageContainer = findViewById(R.id.messageContainer);
        mainContainer = findViewById(R.id.mainContainer);
        loadingContainer = findViewById(R.id.loadingContainer);

        // Initialize Data
        init();

        backButton.setOnClickListener(v -> onBackClick());

        // The request in init has already been started, and onSuccess calls
        // adapter.notifyDataSetChanged, so it relies on the reply arriving after this adapter is
        // set.
        adapter = new AyahAdapter(getApplicationContext(), ayatList);
        recyclerView.setAdapter(adapter);

        // The "surat_id" extra must be present, even if empty, since this isEmpty check picks the
        // mode. Surah mode centers a lone title and hides the subtitle and next button; juz mode
        // anchors the title to the bottom so the subtitle filled by showPage sits under it.
        if (!surahId.isEmpty()) {
            titleText.setText(surahTitle);
            subTitleText.setVisibility(View.GONE);
            titleText.setGravity(Gravity.CENTER);
            messageContainer.setVisibility(View.GONE);
        } else {
            titleText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }

    }

    private void init() {
        // Load Json
        JsonRequestBuilder sendData = JsonRequestBuilder.create(getApplicationContext());
        sendData
                .setUrl("https://app.example/apis/android/religion/muslim/quran_search.php")
                .addParam("surat_id", surahId)
                .addParam("juz_id", juzId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The loading view is swapped for the content before parsing, so a parse
                        // failure leaves an empty list with a connection warning rather than a
                        // spinner.
                        mainContainer.setVisibility(View.VISIBLE);
                        loadingContainer.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (!surahId.isEmpty()) {
                                JSONArray dataArray = jsonObject.getJSONArray("ayat_content");

                                for (int i = 0; i < dataArray.length(); i++) {
                                    ayatList.add(new SurahDetailObject(
                                            getApplicationContext(),
                                            dataArray.getJSONObject(i)));
                                }
                            } else {
                                // In juz mode "ayat_content" is an object, not an array: each key
                                // is a page title and each value an array of verses.
                                ayatContent = jsonObject.getJSONObject("ayat_content");
                                Iterator<String> keys = ayatContent.keys();

                                while (keys.hasNext()) {
                                    pageKeys.add(keys.next());
                                }

                                showPage();
                            }

                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError e) {
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                })
                .send();

    }

    private void onBackClick() {
        onBackPressed();
    }

    private void onNextPage() {
        messageContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);

        // pageIndex must rise before showPage reads pageKeys at the new index; showPage refills
        // ayatList before the adapter is told to redraw.
        pageIndex++;
        showPage();
        scrollToTop();
        adapter.notifyDataSetChanged();
    }

    private void scrollToTop() {
        // Scroll to top after loading new content
        if (mainContainer != null) {
            // Scrolls the NestedScrollView back to its top so each new page starts at its first
            // verse.
            mainContainer.smoothScrollTo(0, 0);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPage() {
        ayatList.clear();
        try {
            mainContainer.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);

            // The current key both selects the verse array and becomes the title; the subtitle
            // reads the juz label followed by juzId.
            JSONArray pageArray = ayatContent.getJSONArray(pageKeys.get(pageIndex));
            titleText.setText(pageKeys.get(pageIndex));
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(getApplicationContext().getString(R.string.religion_muslim_juz) + " " + juzId);

            // Tambahkan ayat ke list
            for (int i = 0; i < pageArray.length(); i++) {
                ayatList.add(new SurahDetailObject(
                        getApplicationContext(),
                        pageArray.getJSONObject(i)
                ));
            }

            // With three keys, pageIndex 0 and 1 show the next button, while pageIndex 2, equal to
            // 3 - 1, hides it and ends the juz.
            if (pageIndex == pageKeys.size() - 1) {
                messageContainer.setVisibility(View.GONE);
            } else {
                // Tampilkan tombol next kalau belum akhir
                messageContainer.setVisibility(View.VISIBLE);
                messageContainer.setOnClickListener(v -> onNextPage());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast2.showConnectionWarning(getApplicationContext());
            // A page that fails to parse still offers the next button when later pages exist, so
            // the reader can move past it.
            if (pageIndex < pageKeys.size() - 1) {
                messageContainer.setVisibility(View.VISIBLE);
                messageContainer.setOnClickListener(v -> onNextPage());
            }
        }
    }
}
