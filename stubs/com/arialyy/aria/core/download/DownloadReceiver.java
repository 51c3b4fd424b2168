// Stand-in for Aria 3.8.16's DownloadReceiver (me.laoyuyu.aria core, served; this class comes first on
// the class path), trimmed to what Aria's internals and the app call: plain HTTP tasks, registered
// through the generated listener proxies. Plus the app's additions to Aria: load(url, keyTag), which
// keeps the key tag in the entity's extension string, and getFirstDownloadEntityByKeyTag. The app
// downloads into its own storage, which needs no permission: its tasks skip Aria's check of the
// legacy storage permissions, which an app can't hold from Android 13 on.
package com.arialyy.aria.core.download;

import com.arialyy.annotations.TaskEnum;
import com.arialyy.aria.core.AriaManager;
import com.arialyy.aria.core.common.ProxyHelper;
import com.arialyy.aria.core.download.target.DTargetFactory;
import com.arialyy.aria.core.download.target.HttpBuilderTarget;
import com.arialyy.aria.core.download.target.HttpNormalTarget;
import com.arialyy.aria.core.inf.AbsReceiver;
import com.arialyy.aria.core.inf.ReceiverType;
import com.arialyy.aria.core.scheduler.TaskSchedulers;
import com.arialyy.aria.orm.DbEntity;
import com.arialyy.aria.util.ALog;
import com.arialyy.aria.util.ComponentUtil;
import java.util.Set;

public class DownloadReceiver extends AbsReceiver {
  public DownloadReceiver(Object obj) {
    super(obj);
  }

  public HttpBuilderTarget load(String url) {
    ComponentUtil.getInstance().checkComponentExist(ComponentUtil.COMPONENT_TYPE_HTTP);
    return DTargetFactory.getInstance().generateBuilderTarget(HttpBuilderTarget.class, url);
  }

  /** A new task for url, tagged with keyTag (stored as the entity's extension string). */
  public HttpBuilderTarget load(String url, String keyTag) {
    return load(url).ignoreCheckPermissions().setExtendField(keyTag);
  }

  public HttpNormalTarget load(long taskId) {
    ComponentUtil.getInstance().checkComponentExist(ComponentUtil.COMPONENT_TYPE_HTTP);
    return DTargetFactory.getInstance().generateNormalTarget(HttpNormalTarget.class, taskId).ignoreCheckPermissions();
  }

  /** The first single-file task record saved with this key tag, or null. */
  public DownloadEntity getFirstDownloadEntityByKeyTag(String keyTag) {
    return DbEntity.findFirst(DownloadEntity.class, "str=? and isGroupChild='false'", keyTag);
  }

  @Override public void register() {
    if (obj == null) {
      ALog.e(TAG, "register: no listener object for " + getTargetName());
      return;
    }
    Set<Integer> types = ProxyHelper.getInstance().checkProxyType(obj.getClass());
    if (types == null || !types.contains(ProxyHelper.PROXY_TYPE_DOWNLOAD)) {
      ALog.e(TAG, "register: " + getTargetName() + " has no Aria download listener proxy");
      return;
    }
    TaskSchedulers.getInstance().register(obj, TaskEnum.DOWNLOAD);
  }

  @Override public void unRegister() {
    if (isNeedRmListener()) unRegisterListener();
    AriaManager.getInstance().removeReceiver(obj);
  }

  @Override public ReceiverType getType() {
    return ReceiverType.DOWNLOAD;
  }

  @Override protected void unRegisterListener() {
    if (obj != null) TaskSchedulers.getInstance().unRegister(obj);
  }
}
