package com.daltetec.sestyc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * On API below 23 the test SMS is sent when the screen is created. On newer APIs the screen asks
 * for SEND_SMS when first created and sends only from a granted permission result.
 */
public class RegisterPhoneNumberActivity extends AppCompatActivity {


    private void sendTestMessage() {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage("080012345678",null,
                "Sestyc Test Message",null, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone_number);


        if (Build.VERSION.SDK_INT < 23) {
            sendTestMessage();
        } else if (savedInstanceState == null) {
            // A rebuilt screen gets the answer to the first request; asking again would cancel it.
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 1);
        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 with its first permission granted sends. Any other result, including
        // an empty one, leaves the screen.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendTestMessage();
        } else {
            onBackPressed();
        }
    }

}
