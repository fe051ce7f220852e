/*
 * Holds one hotel order (its dates, price, cancel deadline and two int flags) with nested hotel,
 * room and guest records, and lets it pass between Android components as a Parcelable.
 * writeToParcel writes every field in a fixed sequence, and CREATOR.createFromParcel reads them
 * back in exactly that sequence, because a Parcel stores no field names.
 */
package mitaza.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Orders implements Parcelable
{
	public String   orderId;
	public String   orderState;
	public String   orderDate;
	public String   inTime;
    public String        checkinDate;
    public String        checkoutDate;
    public int   roomCount;
	public String   totalPrice;
	
	public Hotel	hotel;
	public Room	        room;
	public GuestInfo	guest;
	public List<GuestInfo> guestList;
	public int isDef=0;
	public String cancelDeadline;
	public int isHasVouchRule=0;
	public Orders()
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
		// This write order is the format: adding, removing or moving a line here needs the same
		// change in createFromParcel, or every later field is read from the wrong slot.
		dest.writeString(this.orderId);
		dest.writeString(this.orderState);
		dest.writeString(this.orderDate);
		dest.writeString(this.inTime);
		dest.writeString(this.checkinDate);
		dest.writeString(this.checkoutDate);
		dest.writeInt(this.roomCount);
		dest.writeString(this.totalPrice);
		
		dest.writeParcelable(this.hotel,0);
		dest.writeParcelable(this.room,1);
		dest.writeParcelable(this.guest,2);
		
		dest.writeList(this.guestList);
		
		dest.writeInt(this.isDef);
	    dest.writeString(this.cancelDeadline);
	    dest.writeInt(this.isHasVouchRule);
	}
	
	public static final Creator<Orders> CREATOR = new Creator<Orders>()
			{
				public Orders createFromParcel(Parcel source) {
					 Orders order = new Orders();
					order.orderId = source.readString();
					order.orderState = source.readString();
					order.orderDate = source.readString();
					order.inTime = source.readString();
					order.checkinDate = source.readString();
					order.checkoutDate = source.readString();
					order.roomCount = source.readInt();
					order.totalPrice = source.readString();
					
					// Reads follow the write order hotel, room, guest, and the class loader lets
					// the Parcel find each nested class's creator.
					order.hotel =  source.readParcelable(getClass().getClassLoader());
					order.room = source.readParcelable(getClass().getClassLoader());
					order.guest = source.readParcelable(getClass().getClassLoader());
					// readList fills the list it is handed, so an empty ArrayList has to be
					// created first.
					order.guestList = new ArrayList<GuestInfo>();
					source.readList(order.guestList,getClass().getClassLoader()	);
					
					order.isDef = source.readInt();
				    order.cancelDeadline = source.readString();
				    order.isHasVouchRule = source.readInt();
					return order;
				}

				public Orders[] newArray(int size) {
					return new Orders[size];
				}
			};
}
