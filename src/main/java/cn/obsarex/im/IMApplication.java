/*
 * Runs sign-in once at process start: onCreate initialises the utility library and calls signIn.
 * signIn clears the cached login, boot info and group activity settings in SpManager, then chains
 * requests. Only after the login answer is stored does it start the IM client and fire two
 * independent requests, whose results may arrive in either order.
 */
package cn.obsarex.im;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.obsarex.base.http.api.BootInfoApi;
import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.base.http.api.LoginApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.model.LoginModel;
import com.obsarex.jimsdk.jetim.JIMSdk;
import com.obsarex.jimsdk.model.BootInfo;

/**
 * The app's Application, named in the manifest. Sign-in stand-in: the user the settings name
 * (SpManager.getUserUid) is signed in against the configured server's user list, with no password;
 * then the IM client is connected for that user, and the server's boot config and group activity
 * levels are loaded into SpManager.
 */
public class IMApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        signIn();
    }

    /** Signs in the configured user at the configured server; the answer is kept in SpManager. */
    public void signIn() {
        // Clearing first means that, while the new answers are pending or if a request fails,
        // readers see null rather than values from an earlier sign-in; only the onSucceed handlers
        // here store anything.
        SpManager.getInstance().setLoginModel(null);
        SpManager.getInstance().setBootInfo(null);
        SpManager.getInstance().setGroupActiveConfiguration(null);
        HttpEngine.request(new LoginApi().setUserUid(SpManager.getInstance().getUserUid()),
                new SimpleHttpCallback<HttpData<LoginModel>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<LoginModel> result) {
                        SpManager.getInstance().setLoginModel(result.getData());
                        // The client is started after setLoginModel, and the boot-info and
                        // group-activity requests are sent only after a successful login.
                        JIMSdk.getInstance().start();
                        HttpEngine.request(new BootInfoApi(), new SimpleHttpCallback<HttpData<BootInfo>>(new HttpListener<>()) {
                            @Override
                            public void onSucceed(HttpData<BootInfo> boot) {
                                SpManager.getInstance().setBootInfo(boot.getData());
                            }
                        });
                        HttpEngine.request(new GroupActiveConfigurationApi(),
                                new SimpleHttpCallback<HttpData<GroupActiveConfigurationApi.Result>>(new HttpListener<>()) {
                                    @Override
                                    public void onSucceed(HttpData<GroupActiveConfigurationApi.Result> levels) {
                                        SpManager.getInstance().setGroupActiveConfiguration(levels.getData());
                                    }
                                });
                    }
                });
    }
}
