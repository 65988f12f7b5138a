/*
 * Shows who liked a story in a vertical RecyclerView through LikeAdapter, or a blank message when
 * the list is empty. The list comes from the "array_list" argument, which must be set before the
 * view is created.
 */
package app.story2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.story.LikeAdapter;

import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class StoryLikesFragment extends Fragment {
    /**
     * Filled from the arguments in onCreateView. adapter exists only when this list has entries.
     */
    ArrayList<StoryLikes> likes;
    LikeAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout blankMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The serialized list is cast without a check, so the argument must hold StoryLikes items.
        likes = (ArrayList<StoryLikes>) getArguments().getSerializable("array_list");
        View rootView = inflater.inflate(R.layout.fragment_story_likes, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        blankMessage = rootView.findViewById(R.id.blank_message);

        // An empty list shows blankMessage and attaches no adapter or layout manager.
        if (!likes.isEmpty()) {
            adapter = new LikeAdapter(getContext(), likes);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } else blankMessage.setVisibility(View.VISIBLE);
        return rootView;
    }
}
