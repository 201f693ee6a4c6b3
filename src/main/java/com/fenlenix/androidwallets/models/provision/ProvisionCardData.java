/*
 * Describes a card to provision: its token service provider and encrypted data, set in the
 * constructors, plus optional last four digits, display name, card type and an extra Bundle set
 * later. It is Parcelable, but writeToParcel and the Parcel constructor carry only last4,
 * displayName and extra, so a copy rebuilt from a Parcel has null provider, encrypted data and
 * card type.
 */
package com.fenlenix.androidwallets.models.provision;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenlenix.androidwallets.models.common.CardType;
import com.fenlenix.androidwallets.models.common.TSP;

public class ProvisionCardData implements Parcelable{

    private TSP tokenServiceProvider;
    private EncryptedCardData encryptedCardData;
    private String last4;
    private String displayName;
    private CardType cardType;

    private Bundle extra;

    /**
     * Leaves last4, displayName, cardType and extra null until set.
     */
    public ProvisionCardData(TSP tokenServiceProvider, EncryptedCardData encryptedCardData) {
        this.tokenServiceProvider = tokenServiceProvider;
        this.encryptedCardData = encryptedCardData;
    }

    public ProvisionCardData(TSP tokenServiceProvider, EncryptedCardData encryptedCardData, Bundle extra) {
        this(tokenServiceProvider, encryptedCardData);
        this.extra = extra;
    }

    public TSP getTokenServiceProvider() {
        return tokenServiceProvider;
    }

    public Bundle getExtra() {
        return extra;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    public EncryptedCardData getEncryptedCardData() {
        return encryptedCardData;
    }


    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getDisplayName() {
        return displayName;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Must read fields in the order writeToParcel writes them; the class loader is handed to the
     * Bundle for unmarshalling any Parcelable values it holds.
     */
    protected ProvisionCardData(Parcel in) {
        last4 = in.readString();
        displayName = in.readString();
        extra = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ProvisionCardData{");
        sb.append("tokenServiceProvider=").append(tokenServiceProvider);
        sb.append(", encryptedCardData=").append(encryptedCardData);
        sb.append(", last4='").append(last4).append('\'');
        sb.append(", displayName='").append(displayName).append('\'');
        sb.append(", extra=").append(extra);
        sb.append(", cardType=").append(cardType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are flagged in the parcelled contents.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here fixes the read order in the Parcel constructor.
        dest.writeString(last4);
        dest.writeString(displayName);
        dest.writeBundle(extra);
    }

    /**
     * Android's Parcelable contract looks up this public static CREATOR field to rebuild instances
     * and arrays.
     */
    public static final Creator<ProvisionCardData> CREATOR = new Creator<ProvisionCardData>() {
        @Override
        public ProvisionCardData createFromParcel(Parcel in) {
            return new ProvisionCardData(in);
        }

        @Override
        public ProvisionCardData[] newArray(int size) {
            return new ProvisionCardData[size];
        }
    };
}
