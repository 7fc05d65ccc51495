/*
 * The settings screen. The user picks an end time with a 24-hour picker, types a one- or two-digit
 * number and ticks days of the week. Submit saves these as a TIME object through Utils and sends
 * an explicit broadcast to CheckoutReceiver, which starts CheckoutService. When created, and again
 * whenever that prompt is cancelled, the screen asks the user to activate Policy.PolicyAdmin as
 * device admin.
 */
package com.renredor.scheduler;

import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class SplashScreen extends AppCompatActivity implements View.OnClickListener {

    private Button b_sleep_time;
    private Button b_submit;
    private EditText b_wakeup_time;
    private int start_hour, start_mint, end_hour, end_mint;
    private boolean d_monday, d_tuesday, d_wednesday, d_thursday, d_firday, d_saturday, d_sunday;
    private CheckBox monday, tuesday, wednesday, thurday, friday, saturday, sunday;

    private TextView t_sleep, t_wake_up;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declining the device-admin prompt reopens it, so it repeats until accepted.
        if (resultCode == RESULT_CANCELED) {
            CheckForActivation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        t_sleep = (TextView) findViewById(R.id.label_end_time);

        b_wakeup_time = (EditText) findViewById(R.id.b_start_time);

        b_sleep_time = (Button) findViewById(R.id.b_end_time);
        b_submit = (Button) findViewById(R.id.b_done);
        monday = (CheckBox) findViewById(R.id.cb_monday);
        tuesday = (CheckBox) findViewById(R.id.cb_tuesday);
        wednesday = (CheckBox) findViewById(R.id.cb_wednesday);
        thurday = (CheckBox) findViewById(R.id.cb_thursday);
        friday = (CheckBox) findViewById(R.id.cb_friday);
        saturday = (CheckBox) findViewById(R.id.cb_saturday);
        sunday = (CheckBox) findViewById(R.id.cb_sunday);
        b_sleep_time.setOnClickListener(this);
        b_submit.setOnClickListener(this);

        // The prompt is sent on every onCreate, such as after a configuration change.
        CheckForActivation();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.b_end_time:
                pickTime(t_sleep, 2);
                break;
            case R.id.b_done:
                // Submit needs exactly one or two digits, such as 8 or 10, which keeps parseInt
                // below from failing. It also needs a non-empty end label, which only the picker
                // fills.
                if (b_wakeup_time.getText().toString().matches("\\d{1,2}") && !TextUtils.isEmpty(t_sleep.getText().toString())) {
                    //it starts the service now
                    Intent intent = new Intent(SplashScreen.this, CheckoutReceiver.class);
                    if (!TextUtils.isEmpty(b_wakeup_time.getText().toString())) {
                        Log.e("H", "hr:" + end_hour);
                        Log.e("M", "min:" + end_mint);
                        // The typed text, one or two digits, is passed as the third TIME argument.
                        Utils.saveToPrefrence(getApplicationContext(), new TIME(end_hour, end_mint, Integer.parseInt(b_wakeup_time.getText().toString()),
                                monday.isChecked(), tuesday.isChecked(), wednesday.isChecked(), thurday.isChecked(), friday.isChecked(),
                                saturday.isChecked(), sunday.isChecked()));
                        // Sent after the save, because the receiver and the service it starts read
                        // the saved TIME.
                        sendBroadcast(intent);
                        Toast.makeText(getApplicationContext(), R.string.time_set, Toast.LENGTH_SHORT).show();
                        // After a submit the end time and its label are reset, so a new time must
                        // be picked before the next submit.
                        start_hour = 0;
                        start_mint = 0;
                        end_hour = 0;
                        end_mint = 0;
                        t_sleep.setText("");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.both_times_required, Toast.LENGTH_SHORT).show();
                }
        }
    }

    public void CheckForActivation() {
        // The same component that Policy.getPolicyAdmin builds, so Policy.isAdminActive checks
        // this admin.
        ComponentName deviceAdmin = new ComponentName(this, Policy.PolicyAdmin.class);
        Intent intent1 = new Intent(
                DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent1.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        intent1.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "your explanation for the user here");
        // The outcome arrives in onActivityResult with this request code.
        startActivityForResult(intent1, Policy.REQUEST_ADD_DEVICE_ADMIN);
    }

    /**
     * An id of 1 stores the choice in the start fields and 2 in the end fields; this screen only
     * calls it with 2.
     */
    private void pickTime(final TextView textView, final int id) {
        Calendar mcurrentTime = Calendar.getInstance();
        // The dialog opens at the current hour and minute.
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(SplashScreen.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if (id == 1) {
                    start_hour = selectedHour;
                    start_mint = selectedMinute;
                } else if (id == 2){
                    end_hour = selectedHour;
                    end_mint = selectedMinute;
                }
                // Minutes are not zero-padded: 22:05 shows as 22:5.
                textView.setText(selectedHour + ":" + selectedMinute);
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select TIME");
        mTimePicker.show();

    }
}
