/*
 * Forwards each Aria download-task callback to the FileDetailActivity passed to setListener, one
 * handler per event. Stop and resume both go to the same paused-or-resumed handler, and the
 * failure exception is dropped. setListener must run before any event arrives, because obj starts
 * out null.
 */
package com.app.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class FileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private FileDetailActivity obj;

  @Override
  public void setListener(Object obj) {
    this.obj = (FileDetailActivity) obj;
  }

  @Override
  public void onPre(DownloadTask task) {
    obj.onDownloadPre(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    obj.onDownloadPausedOrResumed(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    obj.onDownloadFail(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.onDownloadComplete(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.onDownloadRunning(task);
  }

  @Override
  public void onTaskResume(DownloadTask task) {
    obj.onDownloadPausedOrResumed(task);
  }
}
