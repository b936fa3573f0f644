/*
 * Parcelable snapshot of a LoyaltyCard for a stats page. fromCard maps the card's fields onto
 * fields with other names: the card number becomes title, and the current and goal distances
 * become startTime and endTime. It also turns the barcode image into a PngImageParcelable. A null
 * card gives null. writeToParcel and the parcel constructor must keep the same field order, with
 * the boolean carried as one byte.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.LoyaltyCard;
import com.welrira.net.protocol.objects.RawImage;

public class PzuDriveCardPageParcelable implements Parcelable {


	private PzuDriveCardPageParcelable(String tabName, boolean cardActivated, RawImage cardImage,
	                                   String promoRegulationsLink, String barcodeInfo, String cardInfo,
	                                   long cardCurrentDistance, long cardGoalDistance, String cardCode,
	                                   String promoLink, String cardNote) {
		this.title = tabName;
		this.active = cardActivated;
		// Null when the card has no barcode image.
		this.image = PngImageParcelable.fromImage(cardImage);
		this.subtitle = promoRegulationsLink;
		this.description = barcodeInfo;
		this.footer = cardInfo;
		this.startTime = cardCurrentDistance;
		this.endTime = cardGoalDistance;
		this.code = cardCode;
		this.link = promoLink;
		this.note = cardNote;
	}

	public static PzuDriveCardPageParcelable fromCard(LoyaltyCard card) {
		// Argument order matters here: the constructor's parameter names match neither the card
		// fields nor the stored fields, so check each position against the assignments in the
		// constructor.
		return card != null ?
				new PzuDriveCardPageParcelable(card.cardNo, card.activated,
						card.barCodeImage, card.activationFormUri, card.promotionDetailsUri, card.promotionDetailsButtonLabel,
						card.currentDistance, card.goalDistance, card.hint,
						card.activateButtonFirstLabel, card.activateButtonSecondLabel)
				: null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		// The boolean is written as one byte, 1 for true and 0 for false; reading treats any
		// non-zero byte as true.
		dest.writeByte(this.active ? (byte) 0x01 : (byte) 0x00);
		dest.writeParcelable(this.image, flags);
		dest.writeString(this.subtitle);
		dest.writeString(this.description);
		dest.writeString(this.footer);
		dest.writeLong(this.startTime);
		dest.writeLong(this.endTime);
		dest.writeString(this.code);
		dest.writeString(this.link);
		dest.writeString(this.note);
	}

	final String title;
	final boolean active;
	final PngImageParcelable image;
	final String subtitle;
	final String description;
	final String footer;
	final long startTime;
	final long endTime;
	final String code;
	final String link;
	final String note;

	public static final Creator<PzuDriveCardPageParcelable> CREATOR = new Creator<PzuDriveCardPageParcelable>() {
		@Override
		public PzuDriveCardPageParcelable createFromParcel(Parcel source) {
			return new PzuDriveCardPageParcelable(source);
		}

		@Override
		public PzuDriveCardPageParcelable[] newArray(int size) {
			return new PzuDriveCardPageParcelable[size];
		}
	};

	private PzuDriveCardPageParcelable(Parcel in) {
		this.title = in.readString();
		this.active = in.readByte() != 0x00;
		// Reads back the PngImageParcelable written by writeParcelable, which may be null.
		this.image = in.readParcelable(RawImage.class.getClassLoader());
		this.subtitle = in.readString();
		this.description = in.readString();
		this.footer = in.readString();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.code = in.readString();
		this.link = in.readString();
		this.note = in.readString();
	}
}
