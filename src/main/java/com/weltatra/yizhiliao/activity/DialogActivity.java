/*
 * Shows a non-cancelable notice built from the JSON in the "intend_data" extra: "message" becomes
 * the title, and the nested "data" string supplies the reason and a duration in hours. The dialog
 * appears 200 ms after onCreate through a Handler post. Pressing its button broadcasts
 * "forbid_cutdown_video" and finishes the activity.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.weltatra.yizhiliao.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity {

    private String jsonData;
    private Dialog dialog;
    private int durationHours;
    private String reason;
    private String message;
    Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        Intent intent = getIntent();
        jsonData = intent.getStringExtra("intend_data");
        try {
            // The "data" field is itself a JSON string that is parsed a second time. A parse
            // failure is only logged, and any field not yet read keeps its default of null or 0
            // for the dialog.
            JSONObject jsonObject = new JSONObject(jsonData);
            String data = jsonObject.getString("data");
            message = jsonObject.getString("message");
            JSONObject dataObject = new JSONObject(data);
            durationHours = dataObject.getInt("durationInHours");
            reason = dataObject.getString("reason");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showForbidDialog();
            }
        },200l);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes a pending showForbidDialog, so a back press within the 200 ms delay shows no
        // dialog.
        handler.removeCallbacksAndMessages(null);
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        finish();
    }

    private void showForbidDialog() {

        // For example, reason "spam" and 24 hours give two lines: the reason, then the forbid_time
        // text followed by 24 and the hour text.
        String msg = reason+"\n"+getResources().getString(R.string.forbid_time)+ durationHours +getResources().getString(R.string.hour);
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogActivity.this);
        builder.setTitle(message);
        builder.setMessage(msg);
        // Outside taps and back presses on the dialog don't close it, so while it shows, the
        // button is the way out.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction("forbid_cutdown_video");
                sendBroadcast(intent);
                finish();
            }
        });
        dialog = builder.show();
    }
}
