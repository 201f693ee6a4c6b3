/*
 * Stand-in for Google Pay's issuer UserAddress (see TapAndPayClient): the cardholder's address
 * that a push tokenization may carry. The app never fills one, so it holds nothing.
 */
package com.google.android.gms.tapandpay.issuer;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAddress implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing to the parcel, while Google's class carries the address fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
