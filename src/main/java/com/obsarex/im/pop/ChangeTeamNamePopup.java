/*
 * Shows a centred dialog whose input starts filled with the current team name, and passes a new,
 * trimmed, non-empty name to the caller. The caller builds the popup with the name, attaches a
 * listener through the chainable setter, and then shows it. onCreate wires the two buttons once
 * the layout is inflated.
 */
package com.obsarex.im.pop;

import android.content.Context;
import android.widget.EditText;

import com.lxj.xpopup.core.CenterPopupView;
import com.obsarex.base.utils.ToastUtil;

import cn.obsarex.im.R;

/** Rename a team: an input with the current name; an empty name is refused, an unchanged one just closes. */
public class ChangeTeamNamePopup extends CenterPopupView {
    public interface OnConfirmListener {
        void onConfirm(String name);
    }

    private final String defaultName;
    /**
     * Optional. When it is null, a valid new name only closes the dialog.
     */
    private OnConfirmListener listener;

    public ChangeTeamNamePopup(Context context, String defaultName) {
        super(context);
        this.defaultName = defaultName;
    }

    public ChangeTeamNamePopup setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_change_team_name;
    }

    @Override
    protected void onCreate() {
        EditText edt = findViewById(R.id.change_team_name_edt);
        edt.setText(defaultName);
        findViewById(R.id.change_team_name_cancel_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.change_team_name_confirm_tv).setOnClickListener(v -> {
            // Trimming comes first, so a name of only spaces counts as empty and is refused with a
            // toast.
            String name = edt.getText().toString().trim();
            if (name.isEmpty()) {
                ToastUtil.show(R.string.team_name_empty);
                return;
            }
            dismiss();
            // The dialog is dismissed whether or not the name changed, and the listener hears only
            // a different name. For example, default "Sales" with input " Sales " trims to "Sales"
            // and closes without a call.
            if (!name.equals(defaultName) && listener != null) listener.onConfirm(name);
        });
    }
}
