/*
 * Shows location search results as rows of city names and reports a tapped row to the listener
 * given at construction. onBindViewHolder fills the title and installs a click handler. That
 * handler passes the city name and the row index to OnLocationSelectedListener. The adapter itself
 * never changes the list or tracks a selection.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Religion.Object.LocationObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private final ArrayList<LocationObject> locations;
    private final Context context;
    private final OnLocationSelectedListener listener;


    public LocationAdapter(Context c, ArrayList<LocationObject> list, OnLocationSelectedListener listener) {
        this.context = c;
        this.locations = list;
        this.listener = listener;
    }

    /**
     * The listener is called without a null check, so the constructor must be given a non-null
     * one.
     */
    private void onLocationClick(LocationObject location, int position, View v) {
        listener.onLocationSelected(location.getCityName(), position);
    }

    /**
     * Receives the city name of the tapped row and the index that row had when it was last bound.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(String cityName, int position);
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, subtitleView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.applovin.sdk.R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final LocationAdapter.LocationViewHolder viewHolder, final int position) {
        LocationObject location = locations.get(position);
        viewHolder.titleView.setText(location.getCityName());
        // The location and position are captured at bind time. If entries are inserted or removed,
        // the caller must notify the adapter so rows are rebound; otherwise a tap reports the
        // index the row had before the change.
        viewHolder.itemView.setOnClickListener(v -> onLocationClick(location, position, v));
    }

    @NonNull
    @Override
    public LocationAdapter.LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_location_search_result, parent, false);
        return new LocationAdapter.LocationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

}
