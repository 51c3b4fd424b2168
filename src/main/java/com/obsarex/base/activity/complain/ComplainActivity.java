/*
 * Lets the user write a complaint about the target given in the intent and sends it with
 * ComplainApi. onCreate builds the form in code. submit checks the text and disables the button
 * while the request runs. On success the screen closes; on failure the button is enabled again so
 * the user can retry.
 */
package com.obsarex.base.activity.complain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.base.R;
import com.obsarex.base.http.api.ComplainApi;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

/** Complaint about a user or group: the reason typed in is sent to the server. */
public class ComplainActivity extends AppCompatActivity {
    public EditText contentEdit;
    public Button submitButton;

    /** type: "0" a user. */
    public static void start(Context context, String targetId, String type) {
        context.startActivity(new Intent(context, ComplainActivity.class).putExtra("targetId", targetId).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp in pixels, used as the form's padding.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(R.string.complain_title_base);
        contentEdit = new EditText(this);
        contentEdit.setHint(R.string.complain_hint_base);
        contentEdit.setMinLines(4);
        submitButton = new Button(this);
        submitButton.setText(R.string.complain_submit_base);
        submitButton.setOnClickListener(v -> submit());
        root.addView(title);
        root.addView(contentEdit);
        root.addView(submitButton);
        setContentView(root);
    }

    public void submit() {
        // Leading and trailing blanks are dropped, so text made only of spaces counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (content.isEmpty()) {
            // Nothing is sent, and the button stays enabled.
            ToastUtil.show(R.string.complain_empty_base);
            return;
        }
        // Prevents a second request while this one runs.
        submitButton.setEnabled(false);
        // targetId and type are passed as start wrote them; either is null if the screen was
        // opened without those extras.
        HttpEngine.request(this, new ComplainApi(getIntent().getStringExtra("targetId"), getIntent().getStringExtra("type"), content),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        ToastUtil.show(R.string.complain_done_base);
                        finish();
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The base failure handling runs first, and then the button is enabled
                        // again.
                        super.onFail(e);
                        submitButton.setEnabled(true);
                    }
                });
    }
}
