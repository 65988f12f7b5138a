package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SurahAdapter;

import com.daltetec.sestyc.Activities.Religion.Object.SurahObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Surah tab of MuslimAlquranActivity. The 114 surahs come from the bundled asset surah_list.json,
 * an object keyed by surah number whose values hold name, text (the Arabic name) and translation.
 * A tap opens the surah through SurahAdapter.
 */
public class FirstTabFragment extends Fragment {

    private static final String SURAH_ASSET = "surah_list.json";

    private final ArrayList<SurahObject> surahs = new ArrayList<>();

    // Adapter
    private SurahAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab is the list alone, so the RecyclerView is the fragment's whole view.
        RecyclerView recyclerView = new RecyclerView(requireContext());
        // The adapter starts the detail screen, so it gets the activity, not the application.
        adapter = new SurahAdapter(requireActivity(), surahs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        loadSurahs();

        return recyclerView;
    }

    /**
     * Reads the list once per view. Entries are taken by number from 1 up, so the order does not
     * depend on the order of the keys in the file.
     */
    private void loadSurahs() {
        surahs.clear();
        try (InputStream inputStream = requireContext().getAssets().open(SURAH_ASSET)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }

            JSONObject surahData = new JSONObject(buffer.toString("UTF-8"));
            for (int number = 1; number <= surahData.length(); number++) {
                String key = String.valueOf(number);
                surahs.add(new SurahObject(getContext(), key, surahData.getJSONObject(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
    }
}
