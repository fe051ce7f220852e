/*
 * Parcelable holder for a saved card and its holder's document details, so it can be passed
 * between Android components.
 */
package mitaza.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Credit implements Parcelable {
	//信用卡id
	public int id;
	public String bank;
	public int bankId;
	//卡号
	public String bankNum;
	//有效期 年
	public String validityYear;
	//有效期 月
	public String validityMonth;
	//验证码
	public String verificationCode;
	//证件类型
	public String documentType;
	//证件类型id
	public int typeId;
	//持卡人
	public String people;
	//证件号码
	public String typeNum;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the parcel format; createFromParcel reads the same types in the same
		// order, so a new field must go at the same position in both methods.
		dest.writeInt(id);
		dest.writeString(bank);
		dest.writeInt(bankId);
		dest.writeString(bankNum);
		dest.writeString(validityYear);
		dest.writeString(validityMonth);
		dest.writeString(verificationCode);
		dest.writeString(documentType);
		dest.writeInt(typeId);
		dest.writeString(people);
		dest.writeString(typeNum);
	}
	/**
	 * Parcelable types must expose a static CREATOR; newArray allocates the array and
	 * createFromParcel rebuilds an object field by field.
	 */
	public static final Parcelable.Creator<Credit> CREATOR = new Creator<Credit>() {
		
		@Override
		public Credit[] newArray(int size) {
			return new Credit[size];
		}
		
		@Override
		public Credit createFromParcel(Parcel source) {
			Credit credit = new Credit();
			credit.id = source.readInt();
			credit.bank = source.readString();
			credit.bankId = source.readInt();
			credit.bankNum = source.readString();
			credit.validityYear = source.readString();
			credit.validityMonth = source.readString();
			credit.verificationCode = source.readString();
			credit.documentType = source.readString();
			credit.typeId = source.readInt();
			credit.people = source.readString();
			credit.typeNum = source.readString();
			return credit;
		}
	};
}
