/*
 * Lists the results of a forward pre-check that failed, one row for each response. The caller
 * passes the responses as a JSON string in the data extra. initView parses them with Gson, fills a
 * table from error code to localized text, and gives both the list and the table to
 * ForwardErrorAdapter.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ForwardErrorAdapter;
import com.obsarex.im.chat.api.MessageForwardPreCheckApi;
import com.obsarex.im.chat.databinding.ActivityForwardErrorBinding;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ForwardErrorActivity extends BaseActivity<ActivityForwardErrorBinding> {

    // 默认的错误码错误说明
    public SparseArray<String> errorMessages = new SparseArray<>();
    /**
     * 初始化错误信息
     */
    public final void initErrorMessages() {
        // Texts are read from the resources when this runs, so they follow the current locale.
        // Code 99999 takes its text from the base module's resources.
        errorMessages.put(41003, StringUtils.getString(R.string.chat_forward_error_code_41003));
        errorMessages.put(41032, StringUtils.getString(R.string.chat_forward_error_code_41032));
        errorMessages.put(41045, StringUtils.getString(R.string.chat_forward_error_code_41045));
        errorMessages.put(41046, StringUtils.getString(R.string.chat_forward_error_code_41046));
        errorMessages.put(41051, StringUtils.getString(R.string.chat_forward_error_code_41051));
        errorMessages.put(41052, StringUtils.getString(R.string.chat_forward_error_code_41052));
        errorMessages.put(900018, StringUtils.getString(R.string.chat_forward_error_code_900018));
        errorMessages.put(900019, StringUtils.getString(R.string.chat_forward_error_code_900019));
        errorMessages.put(99999, StringUtils.getString(com.obsarex.base.R.string.business_code_99999));
        errorMessages.put(-9999, StringUtils.getString(R.string.chat_forward_error_sending_frequency_too_fast));
        errorMessages.put(52001,StringUtils.getString(R.string.business_code_52001));
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.rvData);
        Intent intent = getIntent();
        Gson gson = new Gson();
        // The TypeToken keeps the List element type at runtime for Gson. If the data extra is
        // absent, Gson returns null and the adapter gets null.
        List<MessageForwardPreCheckApi.Response> data = gson.fromJson(intent.getStringExtra("data"),new TypeToken<List<MessageForwardPreCheckApi.Response>>() {
        }.getType());
        // The table is filled before the adapter is built, because the adapter gets this instance.
        initErrorMessages();
        setTitle(StringUtils.getString(R.string.chat_pop_forward_error_details));
        mBinding.rvData.setLayoutManager(new LinearLayoutManager(this));
        ForwardErrorAdapter adapter = new ForwardErrorAdapter(data,errorMessages);
        mBinding.rvData.setAdapter(adapter);
    }

    @Override
    public void onEvent() {

    }

    /**
     * data should be a JSON array of MessageForwardPreCheckApi.Response objects, as initView
     * parses it.
     */
    public static void launch(Context context, String data){
        Intent intent = new Intent(context,ForwardErrorActivity.class);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }
}
