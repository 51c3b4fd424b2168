/*
 * Gives each screen its view binding, header views and shared helpers. onCreate first inflates the
 * binding found from the subclass's type argument and sets it as the content. It then looks up the
 * optional header views and routes back presses through onHandleOnBackPressed. Only after that
 * does it run initView and onEvent, so both can use mBinding and the header. The loading dialog is
 * created on first use, reused afterwards, and dismissed in onDestroy.
 */
package com.obsarex.base.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.ClickUtils;
import com.obsarex.base.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * Base of the app's screens: inflates VB (the type argument) as the content, then calls
 * initView() and onEvent(); a loading dialog, debounced clicks, the header's back icon and title.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    /**
     * Set in onCreate before initView runs; null before that.
     */
    public VB mBinding;
    /** The header's back icon (id iv_left_back) and title (id tv_center_title), when the layout has them. */
    public View mIvLeftBack;
    public TextView mTvCenterTitle;
    private Dialog loadingDialog;

    public abstract void initView();

    public abstract void onEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = inflateBinding();
        setContentView(mBinding.getRoot());
        // Looked up after setContentView, because findViewById searches the content just set.
        // Either view is null when the layout lacks its id.
        mIvLeftBack = findViewById(R.id.iv_left_back);
        mTvCenterTitle = findViewById(R.id.tv_center_title);
        // Registered with this activity as its lifecycle owner, so the callback is removed when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!onHandleOnBackPressed()) finish();
            }
        });
        initView();
        onEvent();
    }

    @SuppressWarnings("unchecked")
    private VB inflateBinding() {
        // Walks from the runtime class up to the class that extends BaseActivity directly, since
        // only that class carries VB as a type argument. A deeper subclass is still found through
        // its parent. For example, a class declared as extends BaseActivity<XBinding> yields
        // XBinding.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == BaseActivity.class) {
                try {
                    Class<?> vb = (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
                    // Calls the binding class's static inflate(LayoutInflater). The type argument
                    // must be a concrete class, not a type variable.
                    return (VB) vb.getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Reached when the direct subclass extends BaseActivity without a type argument.
        throw new IllegalStateException("no binding type on " + getClass());
    }

    /** Back (system back or the dispatcher): true when the screen handled it, else the screen closes. */
    public boolean onHandleOnBackPressed() {
        return false;
    }

    /** Called by HttpEngine when a request for this screen starts. */
    public void onStart(Call call) {
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Also shows the title in the header when the header exists.
        if (mTvCenterTitle != null) mTvCenterTitle.setText(title);
    }

    public void showLoadingDialog(String text) {
        // The dialog is built once and cannot be cancelled, so only hideDialog closes it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
        }
        TextView tv = loadingDialog.findViewById(R.id.loading_text_tv);
        tv.setText(text);
        // An empty or null text hides the label and leaves the rest of the dialog's layout.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Skipped once the activity is finishing; the text is still updated.
        if (!isFinishing()) loadingDialog.show();
    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /** A click that ignores repeats within a short time. */
    public void click(View view, View.OnClickListener listener) {
        ClickUtils.applySingleDebouncing(view, listener);
    }

    /** Pads the view's bottom by the navigation bar's height. */
    public void setViewNavigationHeight(View view) {
        // Adds to the current bottom padding, so each call adds the height again.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() + getNavigationBarHeightApi15());
    }

    public int getNavigationBarHeightApi15() {
        // Reads the platform's navigation_bar_height dimension and gives 0 when the resource is
        // not found. The value comes from the resource, not from whether a bar is shown.
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog before the window goes away.
        hideDialog();
        super.onDestroy();
    }
}
