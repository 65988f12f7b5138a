package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.JuzAdapter;

import com.daltetec.sestyc.Activities.Religion.Object.JuzObject;

import java.util.ArrayList;

/**
 * Juz tab of MuslimAlquranActivity: the 30 juz, each by its customary name (the words it opens
 * with) and its number. A tap opens the juz through JuzAdapter, which sends the number as juz_id.
 */
public class SecondTabFragment extends Fragment {

    private static final String[] JUZ_NAMES = {
            "Alif Lam Mim", "Sayaqul", "Tilkar Rusul", "Lan Tanalu", "Wal Muhsanat",
            "La Yuhibbullah", "Wa Iza Sami'u", "Wa Lau Annana", "Qalal Mala'u", "Wa'lamu",
            "Ya'tazirun", "Wa Ma Min Dabbah", "Wa Ma Ubarri'u", "Rubama", "Subhanallazi",
            "Qal Alam", "Iqtaraba", "Qad Aflaha", "Wa Qalallazina", "Amman Khalaqa",
            "Utlu Ma Uhiya", "Wa Man Yaqnut", "Wa Mali", "Fa Man Azlamu", "Ilaihi Yuraddu",
            "Ha Mim", "Qala Fa Ma Khatbukum", "Qad Sami'allah", "Tabarakallazi", "'Amma"
    };

    private final ArrayList<JuzObject> juzList = new ArrayList<>();

    // Adapter
    private JuzAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        juzList.clear();
        for (int i = 0; i < JUZ_NAMES.length; i++) {
            juzList.add(new JuzObject(JUZ_NAMES[i], i + 1));
        }

        // The tab is the list alone, so the RecyclerView is the fragment's whole view.
        RecyclerView recyclerView = new RecyclerView(requireContext());
        // The adapter starts the detail screen, so it gets the activity, not the application.
        adapter = new JuzAdapter(requireActivity(), juzList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }
}
