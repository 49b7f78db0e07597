/*
 * Holds an id, a display name and a key for one list entry, built from values, from a JSON object
 * or from a Parcel. toString gives the name, so a list that prints its items shows that text.
 */
package com.dalrolia.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemObj implements Parcelable {

    public int cId;
    public String cName;
    public String cKey;

    public ListItemObj(int id, String name, String key) {
        this.cId = id;
        this.cName = name;
        this.cKey = key;
    }

    public ListItemObj(JSONObject json) {
        // One try covers all three keys, so a non-numeric "id" makes getInt throw and leaves both
        // name and key null.
        try {
            if (json.has("id") && !json.isNull("id"))
                cId = json.getInt("id");

            // The JSON keys are "Text" for the name and "Value" for the key; the name is trimmed,
            // so " Gold " becomes "Gold".
            if (json.has("Text") && !json.isNull("Text")) {
                cName = json.getString("Text");
                if (cName != null) cName = cName.trim();
            }

            if (json.has("Value") && !json.isNull("Value"))
                cKey = json.getString("Value");

        } catch (JSONException e) {

        }
    }

    public ListItemObj(Parcel in) {
        this.cId = in.readInt();
        this.cName = in.readString();
        this.cKey = in.readString();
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
    }

    @Override
    public String toString() {
        return this.cName;
    }

    public static final Parcelable.Creator<ListItemObj> CREATOR
            = new Parcelable.Creator<ListItemObj>() {
        @Override
        public ListItemObj createFromParcel(final Parcel in) {
            return new ListItemObj(in);
        }

        @Override
        public ListItemObj[] newArray(final int size) {
            return new ListItemObj[size];
        }
    };
}
