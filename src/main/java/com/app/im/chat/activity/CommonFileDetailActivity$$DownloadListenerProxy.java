/*
 * Forwards Aria download-task callbacks to a CommonFileDetailActivity instance. setListener has to
 * run first to store that target, and each callback then calls the matching activity method. Stop
 * and resume both go to onTaskStopOrResume.
 */
package com.app.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 本方法由Aria自动生成，请不要手动修改
 */
public final class CommonFileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private CommonFileDetailActivity obj;

  @Override
  public void setListener(Object obj) {
    this.obj = (CommonFileDetailActivity) obj;
  }

  @Override
  public void onPre(DownloadTask task) {
    obj.onTaskPre(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    // The exception is dropped, so the activity sees only which task failed, not why.
    obj.onTaskFail(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    obj.onTaskStopOrResume(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.onTaskRunning(task);
  }

  @Override
  public void onTaskResume(DownloadTask task) {
    obj.onTaskStopOrResume(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.onTaskComplete(task);
  }
}
