package com.fennonix.lib.manager.mq;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 场景事件，可通过AIDL(SceneEventService)跨进程传递：
 * eventType、msgId、actionEnum（整数等可写入Parcel的值）与 data 随Parcel传递
 */
public class SceneEventMessage extends EventMessage implements Parcelable {

    public static SceneEventMessage obtain() {
        return new SceneEventMessage();
    }

    public SceneEventMessage() {
    }

    protected SceneEventMessage(Parcel in) {
        eventType = in.readInt();
        msgId = in.readLong();
        actionEnum = in.readValue(SceneEventMessage.class.getClassLoader());
        data = in.readBundle(SceneEventMessage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
        dest.writeLong(msgId);
        dest.writeValue(actionEnum);
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SceneEventMessage> CREATOR = new Creator<SceneEventMessage>() {
        @Override
        public SceneEventMessage createFromParcel(Parcel source) {
            return new SceneEventMessage(source);
        }

        @Override
        public SceneEventMessage[] newArray(int size) {
            return new SceneEventMessage[size];
        }
    };

}
