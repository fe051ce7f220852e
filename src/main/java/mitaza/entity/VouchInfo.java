/*
 * Carries vouch settings (two int flags that default to 0 plus two strings) through an Android
 * Parcel. writeToParcel writes the two ints and then the two strings, and createFromParcel reads
 * them back in that same order.
 */
package mitaza.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VouchInfo implements Parcelable
{
	public int isVouch=0;
	public int vouchType=0;
	public String lastCancelTime;
	public String description;
	public VouchInfo()
	{
		
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Reading in any other order would hand an int slot to a string read, so both methods must
		// change together.
		dest.writeInt(this.isVouch);
		dest.writeInt(this.vouchType);
		dest.writeString(this.lastCancelTime);
		dest.writeString(this.description);

	}
	
	public static final Creator<VouchInfo> CREATOR = new Creator<VouchInfo>()
			{
				public VouchInfo createFromParcel(Parcel source) {
					VouchInfo vouchInfo = new VouchInfo();
					vouchInfo.isVouch = source.readInt();
					vouchInfo.vouchType = source.readInt();
					vouchInfo.lastCancelTime = source.readString();
					vouchInfo.description = source.readString();
				
					return vouchInfo;
				}

				public VouchInfo[] newArray(int size) {
					return new VouchInfo[size];
				}
			};
}
