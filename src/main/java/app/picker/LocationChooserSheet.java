/*
 * Lets the user pick a city from a server-fetched list, narrow it with a search box, and save the
 * pick to shared preferences. setupDialog expands the sheet, starts the download, wires the search
 * watcher and builds the adapter over filteredLocations. allLocations holds every city and
 * filteredLocations holds the subset matching searchQuery; both hold the same LocationObject
 * instances, so a selected flag set through either list shows in both. Picking a city records
 * selectedLocation and enables the choose button, whose click writes the city under
 * RELIGION_LOCATION. Every dismissal, saved or not, reports onLocationDismissed.
 */
package app.picker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Religion.Object.LocationObject;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.LocationAdapter;

public class LocationChooserSheet extends BottomSheetDialogFragment {

    // VARIABLES
    private Context context;

    private String searchQuery = "";
    /**
     * Empty means nothing has been picked yet; updateChooseButton treats any other value as an
     * enabled save.
     */
    private String selectedLocation = "";
    private String pendingLocation = "";

    /**
     * Final because the adapter holds this exact list; it is cleared and refilled in place, never
     * replaced.
     */
    private final ArrayList<LocationObject> filteredLocations = new ArrayList<>();
    /**
     * The full server list, refilled on each successful load; filtering always starts from it.
     */
    private final ArrayList<LocationObject> allLocations = new ArrayList<>();

    private LocationListener listener;

    private LocationAdapter locationAdapter;

    // VIEWS
    RelativeLayout buttonContainer;

    private RecyclerView locationList;

    private TextView chooseButton;

    private ImageView searchCancel;

    private EditText searchInput;

    // USERPREFS
    private UserPrefs themeHelper;

    // CONSTRUCTOR
    public LocationChooserSheet() {

    }

    public LocationChooserSheet(Context context) {
        this.context = context;
    }

    // FACTORY
    public static LocationChooserSheet create(Context context) {
        return new LocationChooserSheet(context);
    }


    // METHODS
    public void showIn(FragmentManager fm) {
        // Showing after the manager has saved its state would throw IllegalStateException, so the
        // call is skipped then and the sheet does not appear.
        if (!fm.isStateSaved()) {
            show(fm, getTag());
        }
    }


    // SETTERS
    public LocationChooserSheet setListener(LocationListener listener) {
        this.listener = listener;
        return this;
    }

    // INTERFACE FOR LISTENER
    public interface LocationListener {
        void onLocationSaved();

        void onLocationDismissed();
    }

    /**
     * Each entry of city_list is taken as a plain string name. A result other than "1" or a failed
     * request shows the connection warning; malformed JSON is only printed, leaving the lists as
     * they were.
     */
    private void loadCities() {
        JsonRequestBuilder
                .create(context)
                .setUrl("https://api.example/apis/android/religion/muslim/city_list_init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if (result.equals("1")) {
                                JSONArray array = object.getJSONArray("city_list");

                                allLocations.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    LocationObject locationObject = new LocationObject(array.getString(i));
                                    allLocations.add(locationObject);
                                }
                                // Reapplies the current query, so text typed before the response
                                // arrived still filters the new data.
                                filterLocations();
                            } else {
                                CustomToast2.showConnectionWarning(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showConnectionWarning(context);
                    }
                }).send();
    }

    /**
     * Returns the last matching index, or 0 when no city matches; for the list [A, B, A] and "A"
     * it returns 2.
     */
    private int indexOfLocation(String city) {
        int index = 0;
        for (int i = 0; i < allLocations.size(); i++) {
            if (allLocations.get(i).getCityName().equals(city)) {
                index = i;
            }
        }
        return index;
    }


    private void onSaveClicked(View view) {
        // Saving does not dismiss the sheet; closing it is left to the listener or the user.
        AppPreferences.sharedPreferences(context).edit()
                .putString("RELIGION_LOCATION", selectedLocation)
                .apply();

        LocationListener listener = this.listener;
        if (listener != null) {
            listener.onLocationSaved();
        }
    }

    /**
     * Click target for the disabled state, so a tap does nothing.
     */
    private static void onDisabledClick(View view) {
    }

    /**
     * setText("") already triggers the watcher, which resets the query, refilters and hides the
     * cancel icon; the next two lines set that same state directly.
     */
    private void onClearClicked(View view) {
        searchInput.setText("");
        searchQuery = "";
        searchCancel.setVisibility(View.GONE);
    }

    private void bindSearchInput() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit shows the cancel icon, including one that empties the field;
                // afterTextChanged then hides it again.
                searchCancel.setVisibility(View.VISIBLE);
                searchQuery = s.toString();
                filterLocations();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field restores the full list, because filterLocations sees the empty
                // query and copies allLocations back.
                if (s.toString().isEmpty()) {
                    filteredLocations.clear();
                    filterLocations();
                    searchCancel.setVisibility(View.GONE);
                    locationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    /**
     * Called only after a pick, so until then the button keeps the layout's background and no
     * click listener is set here.
     */
    private void updateChooseButton() {
        if (!Objects.equals(selectedLocation, "")) {
            buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_blue_radius_20dp));
            chooseButton.setOnClickListener(this::onSaveClicked);
        } else {
            // The disabled look depends on the theme: gray in dark mode, soft blue otherwise.
            if (themeHelper.isDarkMode()) {
                buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_gray_hard_radius_20dp));
            } else {
                buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_soft_blue_radius_20dp));
            }
            chooseButton.setOnClickListener(LocationChooserSheet::onDisabledClick);
        }
    }

    /**
     * Matching is a case-insensitive substring test, so the query "KART" keeps "Jakarta". Matches
     * are the same objects as in allLocations, not copies.
     */
    private void filterLocations() {
        filteredLocations.clear();
        if (searchQuery.isEmpty()) {
            filteredLocations.addAll(allLocations);
        } else {
            for (LocationObject object : allLocations) {
                if (object.getCityName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredLocations.add(object);
                }
            }
        }

        // filterLocations can run from loadCities before setupDialog has built the adapter, so the
        // refresh is skipped in that case.
        if (locationAdapter != null) {
            locationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including one after a save, so listeners get
        // onLocationDismissed in both cases.
        LocationListener listener = this.listener;
        if (listener != null) {
            listener.onLocationDismissed();
        }
        super.onDismiss(dialog);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int i) {
        // Expands the sheet fully as soon as it is shown, instead of leaving it at its default
        // peek height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog)dialog;
                FrameLayout bottomSheet = (FrameLayout)d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        View v = View.inflate(getContext(), R.layout.bs_choose_location, null);
        dialog.setContentView(v);
        ((View) v.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        buttonContainer = v.findViewById(R.id.buttonContainer);
        chooseButton = v.findViewById(R.id.chooseButton);
        searchInput = v.findViewById(R.id.searchInput);
        searchCancel = v.findViewById(R.id.searchCancel);

        // USERPREFS INITIALIZATION
        themeHelper = new UserPrefs(context);

        // INITIALIZE VIEWS
        locationList = v.findViewById(R.id.recyclerView);

        // The download starts before the adapter exists; filterLocations handles that through its
        // null check.
        loadCities();

        bindSearchInput();

        // INITIALIZE ADAPTER
        locationAdapter = new LocationAdapter(context, filteredLocations, new LocationAdapter.OnLocationSelectedListener() {
            @Override
            public void onLocationSelected(String location, int position) {
                // DESELECT EVERY OTHER LOCATION WHEN THE SELECTION CHANGES
                if (!selectedLocation.equals(location)) {
                    for (int i = 0; i < allLocations.size(); i++) {
                        if (!allLocations.get(i).getCityName().equals(location)) {
                            allLocations.get(i).setSelected(false);
                        }
                    }
                }
                // SET CURRENT SELECTED STRING TO SELECTED LOCATION
                selectedLocation = location;
                // SET CURRENTLY SELECTED ON FILTERED LOCATION, THIS INDEX IS UP TO DATE
                filteredLocations.get(position).setSelected(true);
                // SET CURRENTLY SELECTED ON ALL LOCATION POSITION TO BE UP TO DATE
                allLocations.get(indexOfLocation(location)).setSelected(true);

                updateChooseButton();
                locationAdapter.notifyDataSetChanged();
            }
        });
        locationList.setAdapter(locationAdapter);


        // SET ACTION BUTTON

        searchCancel.setOnClickListener(this::onClearClicked);
    }
}
