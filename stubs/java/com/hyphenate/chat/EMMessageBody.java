// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// base of the message bodies. A body is written to JSON for the relay (without the local paths)
// and for a Parcel (with them).
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EMMessageBody implements Parcelable {

    abstract EMMessage.Type type();

    abstract void write(JSONObject o, boolean local) throws JSONException;

    abstract void read(JSONObject o);

    static EMMessageBody fromJson(EMMessage.Type type, JSONObject o) {
        EMMessageBody body;
        switch (type) {
            case TXT: body = new EMTextMessageBody(""); break;
            case CMD: body = new EMCmdMessageBody(""); break;
            case LOCATION: body = new EMLocationMessageBody("", 0, 0); break;
            case IMAGE: body = new EMImageMessageBody(); break;
            case VOICE: body = new EMVoiceMessageBody(); break;
            case VIDEO: body = new EMVideoMessageBody(); break;
            default: body = new EMNormalFileMessageBody(); break;
        }
        body.read(o == null ? new JSONObject() : o);
        return body;
    }

    JSONObject toJson(boolean local) {
        JSONObject o = new JSONObject();
        try {
            write(o, local);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type().name());
        dest.writeString(toJson(true).toString());
    }

    public static final Creator<EMMessageBody> CREATOR = new Creator<EMMessageBody>() {
        @Override
        public EMMessageBody createFromParcel(Parcel source) {
            EMMessage.Type type = EMMessage.Type.valueOf(source.readString());
            try {
                return fromJson(type, new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public EMMessageBody[] newArray(int size) {
            return new EMMessageBody[size];
        }
    };
}
