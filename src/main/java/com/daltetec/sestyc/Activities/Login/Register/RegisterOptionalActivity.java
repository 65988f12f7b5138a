/*
 * Collects optional profile details after registration (birthday, gender and account type) and
 * sends them to the server before opening the main screen. Each choice is held as a string, and an
 * empty string means not chosen. Finish submits only when at least one choice is set, and Skip
 * goes straight on. The POST is signed from the stored user session and is sent once without
 * retry. On success or failure alike, the main screen opens with the task cleared.
 */
package com.daltetec.sestyc.Activities.Login.Register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.DeeplinkRouter;
import app.util.PreUserLogger;
import app.util.UserPrefs;

import app.session.KeyGenerator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;


import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class RegisterOptionalActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener
{
    DatePickerDialog datePicker;
    TextView skipButton;
    TextView finishButton;
    TextView birthdayInput;
    Spinner genderSpinner;
    Spinner accountTypeSpinner;
    ProgressBar progressBar;
    RequestQueue requestQueue;


    /**
     * birthday is yyyyMMdd from onDateSet; gender and accountType hold the selected spinner index
     * as text.
     */
    String birthday="";
    String gender="";
    String accountType="";

    /**
     * The progress bar shown here is hidden again in both result handlers. The queue is created on
     * first use and reused after that.
     */
    private void submitAdditionalData()
    {
        progressBar.setVisibility(View.VISIBLE);
        if (requestQueue==null) requestQueue= Volley.newRequestQueue(RegisterOptionalActivity.this);


        Request request= new StringRequest(Request.Method.POST, "https://api.example/app/submit_additional_data_script.php",
                result->onSubmitSuccess(result),
                error->onSubmitError(error)
        )
        {
            // Volley calls getParams when it builds the POST body, so the session values and the
            // timestamp are read at send time.
            @Override
            protected Map<String,String> getParams()
            {
                UserPrefs userSession=new UserPrefs(RegisterOptionalActivity.this);
                Map<String,String> params=new HashMap<>();
                params.put("key_owner", userSession.getUserId());
                params.put("session_key", userSession.getLoginKey());

                String timestamp = KeyGenerator.currentTimestamp();
                // The signature comes from KeyGenerator over the timestamp, user name and user id,
                // and the same timestamp goes out as time_stamp.
                String key= KeyGenerator.buildHashKey(timestamp, userSession.getUserName(), userSession.getUserId());

                params.put("user_id", userSession.getUserId());
                params.put("signature", key);
                params.put("time_stamp", timestamp);
                params.put("birthday",birthday);
                params.put("gender",gender);
                params.put("account_type",accountType);

                return params;
            }
        };
        // Zero retries with a backoff of 1.0 means the request is sent once, with the default
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,0,1.0f));

        requestQueue.add(request);

    }


    private void initViews()
    {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date.
        datePicker = DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR), // Initial year selection
                calendar.get(Calendar.MONTH), // Initial month selection
                calendar.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        finishButton=findViewById(R.id.finish_button);
        skipButton=findViewById(R.id.skip_button);
        birthdayInput=findViewById(R.id.birthday_input);
        genderSpinner=findViewById(R.id.genderSpinner);
        accountTypeSpinner=findViewById(R.id.accountTypeSpinner);
        progressBar=findViewById(R.id.progressBar);
        birthdayInput.setOnClickListener(v->showDatePicker(v));

        setupGenderSpinner();
        setupAccountTypeSpinner();

        finishButton.setOnClickListener(v->onFinishClick(v));
        skipButton.setOnClickListener(v->onSkipClick(v));

        ImageView icProfile=findViewById(R.id.ic_person);

        // Animates the icon to full scale and full opacity from whatever values the layout starts
        // it at.
        icProfile.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
        ;
    }

    private void goToMain()
    {
        Intent intent = new Intent(RegisterOptionalActivity.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this screen and everything below it, so Back
        // from the main screen does not return to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12".
     */
    private String twoDigits(int value)
    {
        if (value<10) return "0" + value;
        else return value+"";
    }

    private void showDatePicker(View v)
    {
        datePicker.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    private void onFinishClick(View v)
    {
        // With nothing chosen, Finish does nothing, and Skip is then the only way on.
        if (birthday.length()>0 || gender.length()>0 || accountType.length()>0)
        {
            submitAdditionalData();
        }
    }

    private void onSkipClick(View v)
    {
        goToMain();
    }

    private void onSubmitSuccess(String result)
    {
        // The response body is not read; reaching the server is enough to move on.
        progressBar.setVisibility(View.GONE);
        goToMain();
    }

    private void onSubmitError(VolleyError error)
    {
        progressBar.setVisibility(View.GONE);
        // A failed submit still moves on, so the optional data is lost without notice to the user.
        goToMain();
    }

    private void setupAccountTypeSpinner()
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.account_type_spinner, R.layout.spinner_item_register);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        accountTypeSpinner.setAdapter(adapter);

        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int postion, long id)
            {
                // Position 0 counts as no choice, and any other position is sent as its index, so
                // the third entry gives "2".
                if (postion>0)
                {
                    accountType= postion + "";
                }
                else
                {
                    accountType="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private void setupGenderSpinner()
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.gender_spinner, R.layout.spinner_item_register);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        genderSpinner.setAdapter(adapter);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same mapping as the account type: position 0 is empty, and others become their
                // index as text.
                if (position>0)
                {
                    gender= position+"";
                }
                else
                {
                    gender="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private void setupStatusBar()
    {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so dark icons on a white bar
        // are used there and a gray bar is used below that.
        if (Build.VERSION.SDK_INT >= 23)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(RegisterOptionalActivity.this, R.color.colorWhite));
        }
        else getWindow().setStatusBarColor(ContextCompat.getColor(RegisterOptionalActivity.this, R.color.colorGray));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Passing 0 and 0 turns off the exit animation.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_optional);

        setupStatusBar();
        PreUserLogger.logPreUser(getApplicationContext(), "OPEN_REGISTER_OPTIONAL_SCREEN");


        initViews();
    }

    public void openTos(View v)
    {
        String tosUrlEn = "https://web.example/tos";
        String tosUrlTh = "https://web.example/tos";
        String tosUrl;
        // The URL is chosen by comparing the lang string resource with "eng".
        if (getString(R.string.lang).equals("eng")) tosUrl = tosUrlEn;
        else tosUrl = tosUrlTh;

        Context context = getApplicationContext();
        DeeplinkRouter.openDeeplink(context, tosUrl);
    }


    @Override
    @SuppressLint("SetTextI18n")
    public void onDateSet(DatePickerDialog view, int year, int month, int day)
    {
        month++; //first month (January) will be 0
        String strMonth = twoDigits(month);
        String strDay= twoDigits(day);
        // Gives yyyyMMdd. A year of 2001, a month of 2 (so March) and a day of 5 give "20010305",
        // which the field shows as "05/03/2001".
        birthday=year+strMonth+strDay;

        birthdayInput.setText(strDay + "/" + strMonth + "/" + year);
    }
}
