/*
 * Holds one card record (an integer id, name, key, description and status) that can be built from
 * values, from a JSON object or from a Parcel, and written back to a Parcel to pass between
 * Android components. writeToParcel and the Parcel constructor must keep the same field order.
 * toString returns the name, so anything that prints the object shows that text.
 */
package com.dalrolia.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardObj implements Parcelable {

    public int cId;
    public String cName;
    public String cKey;
    public String cDesc;
    public int status;

    public CardObj(int id, String name, String key, String description, int status) {
        this.cId = id;
        this.cName = name;
        this.cKey = key;
        this.cDesc = description;
        this.status=status;
    }

    public CardObj(JSONObject json) {
        // One try covers every field, so if a present value has the wrong type, e.g. "id" holding
        // "abc", getInt throws and every later field keeps its default of null or 0.
        try {
            if (json.has("id") && !json.isNull("id"))
                cId = json.getInt("id");

            if (json.has("name") && !json.isNull("name"))
                cName = json.getString("name");

            if (json.has("key") && !json.isNull("key"))
                cKey = json.getString("key");

            if (json.has("description") && !json.isNull("description"))
                cDesc = json.getString("description");

            if (json.has("status") && !json.isNull("status"))
                status = json.getInt("status");

        } catch (JSONException e) {

        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: an int, three strings, then an int.
     */
    public CardObj(Parcel in) {
        this.cId = in.readInt();
        this.cName = in.readString();
        this.cKey = in.readString();
        this.cDesc = in.readString();
        this.status =in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(cId);
        parcel.writeString(cName);
        parcel.writeString(cKey);
        parcel.writeString(cDesc);
        parcel.writeInt(status);
    }

    @Override
    public String toString() {
        return this.cName;
    }

    public static final Parcelable.Creator<CardObj> CREATOR
            = new Parcelable.Creator<CardObj>() {
        @Override
        public CardObj createFromParcel(final Parcel in) {
            return new CardObj(in);
        }

        @Override
        public CardObj[] newArray(final int size) {
            return new CardObj[size];
        }
    };
}
