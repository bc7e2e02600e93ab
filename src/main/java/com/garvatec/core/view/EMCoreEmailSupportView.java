/*
 * Shows a support-request form where the user picks a help topic from a spinner and types a
 * message, then hands an email to the system chooser. The spinner listener stores the chosen topic
 * in a field, and getSupportTopic and getSubjectInfo later read that field. The send button blocks
 * position 0 and otherwise builds the subject and body and passes them to sendEmail. The body
 * collects device identifiers from the advertising id store, secure settings and the user device
 * record, then appends the typed text. Once the chooser has been started, the view navigates back.
 */
package com.garvatec.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

public class EMCoreEmailSupportView extends EMView {
    /**
     * Text of the last topic reported by the spinner listener; the listener is its only writer.
     */
    private String supportEmailSubject;

    public EMCoreEmailSupportView(EMCoreActivity anActivity, Bundle bundle) {
        super(anActivity, bundle);
    }

    @Override
    public void doShow() {
        activity.setContentView(R.layout.email_support_layout);

        final Spinner topicsSpinner = (Spinner) activity.findViewById(R.id.customer_support_subject_topics);
        final ArrayAdapter<String> helpTopicSpinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        helpTopicSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);

        String[] subjectTopicArray = activity.getResources().getStringArray(R.array.customer_support_email_subject_topics);

        helpTopicSpinnerAdapter.addAll(subjectTopicArray);
        topicsSpinner.setAdapter(helpTopicSpinnerAdapter);
        topicsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Every selection is stored here, position 0 included; rejecting the prompt entry
                // is left to the send button's click handler.
                supportEmailSubject = helpTopicSpinnerAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Button sendSupportButton = (Button) activity.findViewById(R.id.send_support_request_button);
        sendSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the first entry of the topics array and is treated as a prompt,
                // not a real topic, so the user is asked to choose and nothing is sent.
                if (topicsSpinner.getSelectedItemPosition() == 0) {
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.please_choose_help_subject));
                    return;
                }
                sendEmail(getSubjectInfo(), getBodyInformation());
            }
        });
    }

    protected void sendEmail(String subject, String body) {
        // Returns without sending when the activity check fails, so no intent is started on that
        // activity.
        if (!EMMasterUtil.isValidActivity(this.activity)) {
            return;
        }

        String[] TO = {this.activity.getResources().getString(R.string.garvatec_email_id)};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI narrows the chooser to apps that handle mailto
        // links, and the recipient is supplied through EXTRA_EMAIL.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            this.activity.startActivity(Intent.createChooser(emailIntent, this.activity.getResources().getString(R.string.support_email_title)));
            // Runs only if startActivity did not throw. After an error toast the user therefore
            // stays on the form with the typed text intact.
            activity.onBackPressed();
        } catch (Exception exc) {
            Toast.makeText(activity, this.activity.getResources().getString(R.string.support_email_error), Toast.LENGTH_SHORT).show();
        }
    }

    public String getSubjectInfo() {
        String appName = this.activity.getResources().getString(R.string.app_name);
        // For example, topic "Billing" and app name "Rewards" give the subject "Billing -
        // Rewards".
        return getSupportTopic() + " - " + appName;
    }

    public String getBodyInformation() {
        String info = "";

        @SuppressLint("MissingPermission")
        TelephonyManager tm = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);

        // With no telephony service the whole body stays empty, and that includes the user's typed
        // message.
        if (tm != null) {
            String deviceAdvertisingId = EMMasterUtil.getStringValue(this.activity, "ADVERTISING_ID");
            info += this.activity.getResources().getString(R.string.device_advertising_id) + deviceAdvertisingId;
            info += "\n";

            info += "\n";

            final String android_id = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            info += this.activity.getResources().getString(R.string.device_android_id) + android_id;
            info += "\n";

            info += "\n";

            info += this.activity.getResources().getString(R.string.device_phone_number) + this.activity.getUserDevice().getPhoneNumber();
            info += "\n";

            info += "\n";

            // The IMEI line is added only below Android 10 (Q). On newer versions the body skips
            // straight from the phone number to the typed text.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                info += this.activity.getResources().getString(R.string.device_imei) + EMMasterUtil.getDeviceId(tm);
                info += "\n";

                info += "\n";
            }

            EditText emailInfo = (EditText) activity.findViewById(R.id.etEmailBody);
            // The typed message comes last, after the identifier lines, each of which is followed
            // by a blank line.
            info += emailInfo.getText().toString();
            info += "\n";
        }

        return info;
    }

    public String getSupportTopic() {
        // Both branches return the stored topic text, and an empty topic yields an empty string.
        if (supportEmailSubject.isEmpty()) {
            return "";
        } else {
            return supportEmailSubject;
        }
    }

    @Override
    protected String getMenuAction() {
        // Reports MENU_ACTION_BACK as this screen's menu action, where the root and error views
        // report MENU_ACTION_HELP.
        return "MENU_ACTION_BACK";
    }
}
