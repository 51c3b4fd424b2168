// Stand-in for Aria 3.8.16's DownloadEntity (me.laoyuyu.aria core, served; this class comes first on
// the class path), trimmed to the members Aria's internals call (the record Aria's ORM stores, by
// field), plus the app's addition getKeyTag(): the tag given to load(url, keyTag), kept as the
// entity's extension string.
package com.arialyy.aria.core.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.arialyy.aria.core.common.AbsNormalEntity;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.arialyy.aria.orm.annotation.Ignore;
import com.arialyy.aria.orm.annotation.Unique;
import com.arialyy.aria.util.CommonUtil;

public class DownloadEntity extends AbsNormalEntity implements Parcelable {
  @Unique private String downloadPath;
  private String groupHash;
  private String md5Code;
  private String disposition;
  private String serverFileName;
  @Ignore private M3U8Entity m3U8Entity;

  public DownloadEntity() {
  }

  public String getKeyTag() {
    return getStr();
  }

  public M3U8Entity getM3U8Entity() {
    if (TextUtils.isEmpty(downloadPath)) return null;
    if (m3U8Entity == null) m3U8Entity = findFirst(M3U8Entity.class, "filePath=?", downloadPath);
    return m3U8Entity;
  }

  @Override public String getKey() {
    return getUrl();
  }

  @Override public int getTaskType() {
    String url = getUrl();
    if (url == null) return ITaskWrapper.ERROR;
    if (url.startsWith("http")) {
      M3U8Entity m3u8 = getM3U8Entity();
      return m3u8 == null ? ITaskWrapper.D_HTTP : m3u8.isLive() ? ITaskWrapper.M3U8_LIVE : ITaskWrapper.M3U8_VOD;
    }
    if (url.startsWith("ftp")) return ITaskWrapper.D_FTP;
    return url.startsWith("sftp") ? ITaskWrapper.D_SFTP : ITaskWrapper.ERROR;
  }

  public String getMd5Code() {
    return md5Code;
  }

  public void setMd5Code(String md5Code) {
    this.md5Code = md5Code;
  }

  public String getDisposition() {
    return TextUtils.isEmpty(disposition) ? "" : CommonUtil.decryptBASE64(disposition);
  }

  public void setDisposition(String disposition) {
    this.disposition = disposition;
  }

  public void setServerFileName(String serverFileName) {
    this.serverFileName = serverFileName;
  }

  public String getGroupHash() {
    return groupHash;
  }

  public void setGroupHash(String groupHash) {
    this.groupHash = groupHash;
  }

  @Override public String getFilePath() {
    return downloadPath;
  }

  public DownloadEntity setFilePath(String filePath) {
    this.downloadPath = filePath;
    return this;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(downloadPath);
    dest.writeString(groupHash);
    dest.writeString(md5Code);
    dest.writeString(disposition);
    dest.writeString(serverFileName);
    dest.writeParcelable(m3U8Entity, flags);
  }

  protected DownloadEntity(Parcel in) {
    super(in);
    downloadPath = in.readString();
    groupHash = in.readString();
    md5Code = in.readString();
    disposition = in.readString();
    serverFileName = in.readString();
    m3U8Entity = in.readParcelable(M3U8Entity.class.getClassLoader());
  }

  public static final Creator<DownloadEntity> CREATOR = new Creator<DownloadEntity>() {
    @Override public DownloadEntity createFromParcel(Parcel source) {
      return new DownloadEntity(source);
    }

    @Override public DownloadEntity[] newArray(int size) {
      return new DownloadEntity[size];
    }
  };
}
