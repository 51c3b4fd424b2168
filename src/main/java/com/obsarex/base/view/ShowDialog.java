/*
 * Builds a confirm dialog entirely in code. The Builder collects the title, the message and
 * whether it shows, the confirm text and a listener, and create lays them out as a vertical column
 * above a row of two equal-width buttons. Both buttons dismiss the dialog before calling the
 * listener: cancel calls cancel() and confirm calls onConfirm(). Pressing back or touching outside
 * closes a default Dialog without reaching the listener, since only the button clicks call it.
 */
package com.obsarex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obsarex.base.R;

/** A confirm dialog: title, message, cancel and confirm buttons. */
public class ShowDialog extends Dialog {
    /**
     * cancel() fires only from the cancel button, never when the dialog is closed some other way.
     */
    public interface OnListener {
        void onConfirm();

        void cancel();
    }

    public ShowDialog(@NonNull Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title, message, confirm;
        /**
         * When this is false the message view is GONE, so it takes no space at all.
         */
        private boolean messageVisible = true;
        /**
         * May stay null; the buttons then only close the dialog.
         */
        private OnListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageVisible(boolean visible) {
            messageVisible = visible;
            return this;
        }

        public Builder setConfirm(String confirm) {
            this.confirm = confirm;
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and new views from the builder's current values. The click
         * lambdas read the builder's listener field at click time, so a later setListener on this
         * builder also affects dialogs it has already created.
         */
        public Dialog create() {
            ShowDialog dialog = new ShowDialog(context);
            // Converts 20 dp to pixels: at density 2.0 pad is 40 px, and the bottom padding and
            // the button and message gaps use half of it, 20 px.
            int pad = Math.round(20 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad / 2);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setVisibility(messageVisible ? View.VISIBLE : View.GONE);
            messageView.setPadding(0, pad / 2, 0, pad / 2);
            LinearLayout buttons = new LinearLayout(context);
            TextView cancel = new TextView(context);
            cancel.setText(R.string.show_dialog_cancel_base);
            TextView ok = new TextView(context);
            // A null confirm text falls back to the default confirm string resource.
            ok.setText(confirm == null ? context.getString(R.string.show_dialog_confirm_base) : confirm);
            for (TextView b : new TextView[]{cancel, ok}) {
                b.setGravity(Gravity.CENTER);
                b.setPadding(0, pad / 2, 0, pad / 2);
                // Width 0 with weight 1 splits the row evenly between the two buttons; -2 is
                // WRAP_CONTENT height.
                buttons.addView(b, new LinearLayout.LayoutParams(0, -2, 1));
            }
            cancel.setOnClickListener(v -> {
                // Dismissing first means the dialog is already gone when the listener runs, for
                // example if the listener opens another screen.
                dialog.dismiss();
                if (listener != null) listener.cancel();
            });
            ok.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onConfirm();
            });
            root.addView(titleView);
            root.addView(messageView);
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }
    }
}
