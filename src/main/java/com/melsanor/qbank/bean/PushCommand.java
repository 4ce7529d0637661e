package com.melsanor.qbank.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A command pushed to the app: LOCAL opens an app link, CREDIT shows a credit notice, WEB opens a
 * web page; content is the link or the text. Handed to MainActivity as a Parcelable or a
 * Serializable and read there as a Serializable, so it is both.
 */
public class PushCommand implements Parcelable, Serializable {
    public enum CommandType {
        LOCAL, CREDIT, WEB;

        /**
         * The type named by value, or null when there is none.
         */
        public static CommandType fromValue(String value) {
            for (CommandType type : values()) {
                if (type.name().equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    public String id;
    public CommandType type;
    public String content;

    public PushCommand(String id, CommandType type, String content) {
        this.id = id;
        this.type = type;
        this.content = content;
    }

    protected PushCommand(Parcel in) {
        id = in.readString();
        type = CommandType.fromValue(in.readString());
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type == null ? null : type.name());
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushCommand> CREATOR = new Creator<PushCommand>() {
        @Override
        public PushCommand createFromParcel(Parcel in) {
            return new PushCommand(in);
        }

        @Override
        public PushCommand[] newArray(int size) {
            return new PushCommand[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CommandType getType() {
        return type;
    }

    public void setType(CommandType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
