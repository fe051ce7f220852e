/*
 * Parcelable holder for a guest's id, name, phone, email and order note.
 */
package mitaza.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GuestInfo implements Parcelable {
	//客人id
	public String id;
	//客人名字
	public String guestName;
	//客人电话
	public String guestPhone;
	//客人邮箱
	public String guestMail;
	//订单备注
	public String guestInfo;
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All five fields are strings written in a fixed order that createFromParcel reads back
		// identically; changing one side alone shifts every later field.
		dest.writeString(id);
		dest.writeString(guestName);
		dest.writeString(guestPhone);
		dest.writeString(guestMail);
		dest.writeString(guestInfo);
	}
	public static final Parcelable.Creator<GuestInfo> CREATOR = new Creator<GuestInfo>() {
		
		@Override
		public GuestInfo[] newArray(int size) {
			return new GuestInfo[size];
		}
		
		@Override
		public GuestInfo createFromParcel(Parcel source) {
			// Builds through the implicit no-argument constructor and assigns the fields directly.
			GuestInfo guest = new GuestInfo();
			guest.id = source.readString();
			guest.guestName = source.readString();
			guest.guestPhone = source.readString();
			guest.guestMail = source.readString();
			guest.guestInfo = source.readString();
			return guest;
		}
	};

}
