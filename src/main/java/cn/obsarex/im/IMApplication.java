package cn.obsarex.im;

import android.app.Application;

/** The app's Application, named in the manifest. */
public class IMApplication extends Application {
}
