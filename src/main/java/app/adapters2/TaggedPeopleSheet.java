/*
 * Bottom sheet that lists MomentTaggedPeople. It builds its content in setupDialog, shows a count
 * subtitle and fills a vertical RecyclerView through TaggedPeopleAdapter. The list is passed to
 * the constructor and kept only in a field. A sheet recreated by the framework through the
 * no-argument constructor therefore shows an empty list and a count of 0.
 */
package app.adapters2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.MomentTaggedPeople;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class TaggedPeopleSheet extends BottomSheetDialogFragment {

    final ArrayList<MomentTaggedPeople> taggedPeople;

    public TaggedPeopleSheet() {
        // Delegates with an empty list, so taggedPeople is never null.
        this(new ArrayList<MomentTaggedPeople>());
    }

    public TaggedPeopleSheet(ArrayList<MomentTaggedPeople> taggedPeople) {
        this.taggedPeople = taggedPeople;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.tagged_people_bottom_sheet, null);
        dialog.setContentView(view);

        // The content view's parent is the sheet's container. Making it transparent leaves only
        // the inflated layout's own background visible.
        View parent = (View) view.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView subtitle = view.findViewById(R.id.subtitle);
        // Example: three tagged people give "3 " followed by the tagged_person_2 string.
        subtitle.setText(
                taggedPeople.size() + " " + getString(R.string.tagged_person_2)
        );

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter receives the same list object, so it lists exactly the people counted in the
        // subtitle.
        TaggedPeopleAdapter adapter = new TaggedPeopleAdapter(getContext(), taggedPeople);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }
}
