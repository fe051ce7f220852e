/*
 * Describes one bookable room and rate plan as string and int fields that can travel through an
 * Android Parcel. writeToParcel and CREATOR.createFromParcel must handle the fields in the same
 * order, because a Parcel carries only values in sequence and no names.
 */
package mitaza.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Room implements Parcelable
{
	public String roomTypeId;
	public String roomStyle;
	public String price;
	public String totalPrice;
	public int isfull;
	public String roomInfo;
	public String pay;
	public String refund;
	public String ratePlanId;
	public String ratePlanName;
	
	public Room()
	{
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The sequence is the format: isfull is the only int and comes fifth, so moving it or
		// adding a field means editing createFromParcel to match, or later strings are read from
		// the wrong slots.
		dest.writeString(this.roomTypeId);
		dest.writeString(this.roomStyle);
		dest.writeString(this.price);
		dest.writeString(this.totalPrice);
		dest.writeInt(this.isfull);
		dest.writeString(this.roomInfo);
		dest.writeString(this.pay);
		dest.writeString(this.refund);
		dest.writeString(this.ratePlanId);
		dest.writeString(this.ratePlanName);
		
		
	}
	
	public static final Creator<Room> CREATOR = new Creator<Room>()
			{
				public Room createFromParcel(Parcel source) {
					Room room = new Room();
			
					room.roomTypeId = source.readString();
					room.roomStyle = source.readString();
					room.price = source.readString();
					room.totalPrice = source.readString();
					room.isfull = source.readInt();
					room.roomInfo = source.readString();
					room.pay = source.readString();
					room.refund = source.readString();
					room.ratePlanId = source.readString();
					room.ratePlanName = source.readString();
					
					return room;
				}

				public Room[] newArray(int size) {
					return new Room[size];
				}
			};
}
