// Stand-in for the part of the Tencent cloud download SDK missing from the tree: IPInfo, an ip and port.
package com.tencent.download.core.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class IPInfo implements Parcelable {
    public String ip;
    public int port;

    public IPInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IPInfo)) {
            return false;
        }
        IPInfo other = (IPInfo) o;
        return port == other.port && TextUtils.equals(ip, other.ip);
    }

    @Override
    public int hashCode() {
        return (ip == null ? 0 : ip.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeInt(port);
    }

    public static final Creator<IPInfo> CREATOR = new Creator<IPInfo>() {
        @Override
        public IPInfo createFromParcel(Parcel in) {
            return new IPInfo(in.readString(), in.readInt());
        }

        @Override
        public IPInfo[] newArray(int size) {
            return new IPInfo[size];
        }
    };
}
