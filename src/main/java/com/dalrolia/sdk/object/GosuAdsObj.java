/*
 * Describes one ad entry: ids, type, screen, media links, details of a promoted app, a rating and
 * an amount, plus two optional Bitmaps. The no-argument constructor fills everything with fixed
 * sample values. The JSON constructor reads only the five ad keys and sets the app fields to
 * placeholders. The Parcel constructor and writeToParcel move the twelve text and number fields in
 * one shared order.
 */
package com.dalrolia.sdk.object;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GosuAdsObj implements Parcelable {

    /**
     * The two Bitmaps are never written to the Parcel, so a copy rebuilt through CREATOR has both
     * as null, and they must be set again after crossing a Parcel.
     */
    public Bitmap bmBG = null;
    public Bitmap bmAppIcon = null;

    public String adsId;
    public String adsType;
    public String adsScreen;
    public String adsVideoLink;
    public String adsImageLink;
    public String adsAppName;
    public String adsAppDesc;
    public String adsAppLink;
    public String adsAppIcon;
    public String adsAppCapt;
    public double adsAppRate;
    public int    adsAmount;

    /**
     * Gives a complete object without any server data; every field, including the app details and
     * an amount of 10, is set from literals.
     */
    public GosuAdsObj() {
        adsId           = "1";
        adsAppName      = "Mã Đạp Thiên Quân";
        adsType         = "static";
        adsScreen       = "home";
        adsVideoLink    = "http://video.example/m357_video.mp4";
        adsImageLink    = "http://media.example/xMedia/test/m357_a.png";
        adsAmount       = 10;
        adsAppLink      = "https://play.google.com/store/apps/details?id=vn.gosu.mdtq";
        adsAppIcon      = "http://media.example/xMedia/test/m357_icon.jpg";
        adsAppDesc      = "4.9 ★  (10,999,990)  FREE   GGPLAY";
        adsAppCapt      = "vn.gosu.mdtq";
        adsAppRate      = 4.9;
    }

    public GosuAdsObj(JSONObject json) {
        // A key that is missing or JSON null leaves its field null; all five keys are read with
        // getString, which coerces other value types to text instead of failing.
        try {
            if (json.has("id") && !json.isNull("id"))
                adsId = json.getString("id");
            if (json.has("type") && !json.isNull("type"))
                adsType = json.getString("type");
            if (json.has("screen") && !json.isNull("screen"))
                adsScreen = json.getString("screen");
            if (json.has("vid_link") && !json.isNull("vid_link"))
                adsVideoLink = json.getString("vid_link");
            if (json.has("img_link") && !json.isNull("img_link"))
                adsImageLink = json.getString("img_link");
            // The app fields are always reset here, whatever the JSON holds: empty strings, a rate
            // of 5.0 and an amount of 0.
            adsAppName = "";
            adsAppDesc = "";
            adsAppLink = "";
            adsAppIcon = "";
            adsAppCapt = "";
            adsAppRate = 5.0;
            adsAmount  = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must read in the same order as writeToParcel: ten strings, then the double rate, then the
     * int amount.
     */
    public GosuAdsObj(Parcel in) {
        adsId           = in.readString();
        adsType         = in.readString();
        adsScreen       = in.readString();
        adsVideoLink    = in.readString();
        adsImageLink    = in.readString();
        adsAppName      = in.readString();
        adsAppDesc      = in.readString();
        adsAppLink      = in.readString();
        adsAppIcon      = in.readString();
        adsAppCapt      = in.readString();
        adsAppRate      = in.readDouble();
        adsAmount       = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(adsId);
        parcel.writeString(adsType);
        parcel.writeString(adsScreen);
        parcel.writeString(adsVideoLink);
        parcel.writeString(adsImageLink);
        parcel.writeString(adsAppName);
        parcel.writeString(adsAppDesc);
        parcel.writeString(adsAppLink);
        parcel.writeString(adsAppIcon);
        parcel.writeString(adsAppCapt);
        parcel.writeDouble(adsAppRate);
        parcel.writeInt(adsAmount);
    }

    @Override
    public String toString() {
        return this.adsId;
    }

    /**
     * Lets Android rebuild the object from a Parcel through the Parcel constructor; newArray only
     * allocates a null-filled array of the given size.
     */
    public static final Parcelable.Creator<GosuAdsObj> CREATOR
            = new Parcelable.Creator<GosuAdsObj>() {
        @Override
        public GosuAdsObj createFromParcel(final Parcel in) {
            return new GosuAdsObj(in);
        }

        @Override
        public GosuAdsObj[] newArray(final int size) {
            return new GosuAdsObj[size];
        }
    };
}
