/*
 * Wraps one RegulationContent agreement with an accepted flag and carries both across Android
 * Parcels. On read, the agreement is rebuilt from a DataChunkParcelable with
 * RegulationContent.from.
 */
package com.welrira.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.RegulationContent;
import com.welrira.utils.DataChunkParcelable;

public class AgreementViewData implements Parcelable {

	public final RegulationContent agreement;
	/**
	 * Starts false, and in this class only the Parcel constructor sets it, where any non-zero byte
	 * means true.
	 */
	boolean accepted = false;

	public AgreementViewData(RegulationContent agreement) {
		this.agreement = agreement;
	}

	protected AgreementViewData(Parcel in) {
		agreement = RegulationContent.from(DataChunkParcelable.readFromParcel(in));
		accepted = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must stay in step with the Parcel constructor: agreement first, then accepted as a byte of 1
	 * or 0.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(DataChunkParcelable.fromBuilder(agreement), 0);
        out.writeByte((byte) (accepted ? 1 : 0));
	}

	public static final Creator<AgreementViewData> CREATOR = new Creator<AgreementViewData>() {

		@Override public final AgreementViewData createFromParcel(Parcel source) {
            return new AgreementViewData(source);
        }

		@Override public final AgreementViewData[] newArray(int size) {
            return new AgreementViewData[size];
        }
    };

}
