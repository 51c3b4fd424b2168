/*
 * Inflates the shared activity_list_chatpop layout and looks up its views once in onCreate, so
 * subclasses must call super.onCreate before touching title, content, action or list. The back
 * view finishes the screen. showText and showAction reveal the text and action views for
 * subclasses that need them.
 */
package com.app.im.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;

/** The plain screen the chat's secondary screens share: a title, an optional text and action, a list. */
public abstract class ChatPopScreen extends AppCompatActivity {
    protected TextView title, content, action;
    protected RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_chatpop);
        title = findViewById(R.id.cp_title);
        content = findViewById(R.id.cp_content);
        action = findViewById(R.id.cp_confirm);
        list = findViewById(R.id.cp_rv);
        // The list is given a vertical layout manager here, so subclasses only set an adapter.
        list.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.cp_back).setOnClickListener(v -> finish());
    }

    protected void showText(CharSequence text) {
        content.setText(text);
        content.setVisibility(View.VISIBLE);
    }

    protected void showAction(int textRes, View.OnClickListener onClick) {
        action.setText(textRes);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(onClick);
    }
}
