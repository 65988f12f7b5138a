/*
 * Shows a fixed, in-memory list of four prayers with a search box. loadPrays fills prays and the
 * text watcher calls filterPrays, which copies into filteredPrays the entries whose name contains
 * the search text, ignoring case. filteredPrays is the list the adapter displays, so it is
 * refilled in place and followed by a notify. Tapping an item opens the detail screen with that
 * item's title and content as extras.
 */
package com.daltetec.sestyc.Activities.Religion.Christiani;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.Activities.Religion.Object.PrayerObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import religion.adapter.PrayCollectionAdapter;

public class ChristianiPrayerCollectionActivity extends AppCompatActivity {

    private ImageView backButton, searchCancel;
    private EditText searchInput;
    private RecyclerView prayList;
    /**
     * Mirrors the search box text. An empty value means no filter is applied.
     */
    private String searchText = "";
    private PrayCollectionAdapter adapter;
    /**
     * This is the list the adapter displays, so it is mutated in place and never reassigned.
     */
    private final ArrayList<PrayerObject> filteredPrays = new ArrayList<>();
    private final ArrayList<PrayerObject> prays = new ArrayList<>();

    private void onBackClick(View v) {
        onBackPressed();
    }
    private void onClearClick(View v) {
        // Clearing the input also fires the text watcher, which refilters to the full list. The
        // next two lines set the same state again.
        searchInput.setText("");
        searchText = "";
        searchCancel.setVisibility(View.GONE);
    }

    private void loadPrays() {
        // Prayers are added with ids "0" to "3" in display order. Each holds a name, which the
        // search matches against, and the full text.
        prays.add(new PrayerObject("0", "Doa Bapa Kami Kristen", "Bapa kami yang ada di surga,\n" +
                "dikuduskanlah nama-Mu,\n" +
                "datanglah kerajaan-Mu,\n" +
                "jadilah kehendak-Mu,\n" +
                "di bumi seperti di surga.\n" +
                "Berikanlah kami pada hari ini,\n" +
                "makanan kami yang secukupnya,\n" +
                "dan ampunilah kami akan kesalahan kami,\n" +
                "seperti kami juga mengampuni orang yang bersalah kepada kami;\n" +
                "dan janganlah membawa kami ke dalam pencobaan,\n" +
                "tetapi lepaskanlah kami daripada yang jahat.\n" +
                "Karena Engkaulah yang empunya kerajaan\n" +
                "dan kuasa dan kemuliaan sampai selama-lamanya. Amin."));

        prays.add(new PrayerObject("1", "Doa Makan", "Tuhan Yesus, mengucap syukur atas berkat jasmani yang sudah Engkau beri melalui makanan dan minuman ini. Tak lupa, kami angkat dalam doa bagi saudara-saudara kami di luar sana yang mungkin saat ini sedang kelaparan. Mereka yang kelaparan atau berkekurangan, kami percaya hanya Tuhan   saja yang memberkati dan mencukupkan setiap kebutuhan mereka. Terima kasih, Bapa. Halleluya. Amin."));

        prays.add(new PrayerObject("2", "Doa Pagi", "Selamat pagi, Bapa. Selamat pagi, Yesus. Selamat pagi, Roh Kudus. Terima kasih atas anugerah-Mu, semalam telah berlalu. Ku bersyukur ya Bapa atas hari baru pemberian Tuhan. Hari ini aku menyerahkan seluruh aktivitasku ke dalam kuasa Tuhan. Biarlah Roh Kudus-Mu saja yang menguasaiku dan memakaiku sebagai perpanjangan tangan-Mu. Sehingga aku bisa menjadi berkat untuk orang lain, mengerjakan apa yang baik dan Kau kehendaki. Doa yang kurang sempurna ini, aku panjatkan dalam nama Tuhan Yesus. Amin."));

        prays.add(new PrayerObject("3", "Doa Malam", "Bapa, kami bersatu hati dalam nama Tuhan Yesus. Sepanjang hari ini Tuhan sudah memberkati kami begitu luar biasa. Sebentar lagi kami akan istirahat, kiranya Tuhan yang berkati sepanjang tidur, sehingga esok kami boleh membuka mata dan memulai hari baru. Jauhkan kami dari yang jahat, Tuhan. Ampuni kami jika hari ini banyak hal yang sengaja atau tidak sengaja melukai hati Tuhan. Di dalam nama Tuhan Yesus, ini doa kami. Amin."));

        // Runs before the adapter exists, so filteredPrays is already full when the adapter is
        // created and the notify is skipped.
        filterPrays();
    }

    private void setupSearch() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown on every change, and afterTextChanged hides it again
                // once the text is empty.
                searchCancel.setVisibility(View.VISIBLE);
                searchText = s.toString();
                filterPrays();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // unused
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    searchCancel.setVisibility(View.GONE);
                }
            }
        });
    }
    private void filterPrays() {
        filteredPrays.clear();
        // An empty search shows every prayer.
        if (searchText.isEmpty()) {
            filteredPrays.addAll(prays);
        } else {
            for (PrayerObject pray : prays) {
                // Both sides are lowercased with the default locale, so "makan" matches "Doa
                // Makan".
                if (pray.getPrayerName().toLowerCase().contains(searchText.toLowerCase())) {
                    filteredPrays.add(pray);
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_prayer_collection);

        backButton = findViewById(R.id.actionBarBack);
        searchInput = findViewById(R.id.searchInput);
        searchCancel = findViewById(R.id.searchCancel);
        prayList = findViewById(R.id.recyclerView);

        backButton.setOnClickListener(this::onBackClick);

        // The prayers are loaded and filtered before the adapter is created, so its first layout
        // already shows all four.
        loadPrays();
        setupSearch();

        // The adapter passes back the tapped prayer's title and content, which are sent as the
        // TITLE and CONTENT extras read by the detail screen.
        adapter = new PrayCollectionAdapter(getApplicationContext(), filteredPrays, (title, content) -> {
            Intent intent = new Intent(getApplicationContext(), ChristianiDetailPrayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TITLE", title);
            intent.putExtra("CONTENT", content);
            startActivity(intent);
        });

        prayList.setAdapter(adapter);

        searchCancel.setOnClickListener(this::onClearClick);

    }
}
