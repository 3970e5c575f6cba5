/*
 * Default SearchResult that holds a context and a display label, with every action a no-op and a
 * null name and zero id. Only the label is parceled. Subclasses write their own fields after
 * calling super and read them back in the same order.
 */
package com.dalroza.zasovin.workout.search.result;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class BaseSearchResult implements SearchResult, Parcelable {

    /**
     * Not parceled, so a result rebuilt from a parcel has a null context until setContext is
     * called.
     */
    private Context mContext;
    private String mLabel;

    public BaseSearchResult(Context context, String label) {
        mContext = context;
        mLabel = label;
    }

    /**
     * Reads only the label; subclass parcel constructors call this first so their own reads follow
     * it.
     */
    public BaseSearchResult(Parcel parcel) {
        mLabel = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    protected final Context getContext() {
        return mContext;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public void view() {

    }

    @Override
    public void viewForResult() {

    }

    @Override
    public void start() {

    }

    @Override
    public void startForResult() {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public Intent getStartIntent() {
        return null;
    }

    public static final Creator<BaseSearchResult> CREATOR = new Creator<BaseSearchResult>() {
        @Override
        public BaseSearchResult createFromParcel(Parcel source) {
            return new BaseSearchResult(source);
        }

        @Override
        public BaseSearchResult[] newArray(int size) {
            return new BaseSearchResult[size];
        }
    };
}
