/*
 * Carries a hotel search's criteria, paging values and coordinates as strings, and lets them pass
 * between Android components as a Parcelable. writeToParcel writes all thirteen strings in
 * declaration order, and createFromParcel reads them back in that same order onto a new instance.
 */
package mitaza.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchInfo implements Parcelable
{
	public String city; //城市
	public String startDate; //入住时间
	public String endDate; //离店日期
	public String hotelName; //酒店名称
	/**
	 * These three start as "-1" only on objects built with the constructor; a parcelled copy gets
	 * whatever was written, null included, because createFromParcel assigns each field directly.
	 */
	public String star="-1"; //星级
	public String price="-1"; //价格
	public String distance="-1"; // 距离
	public String lat;
	public String lon;
	public String addressKey; // 关键字
	
	public String sort; //排序
	public String page; // 页码
	
	public String onePage;
	
	public SearchInfo()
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
		// A change to this list of thirteen writes needs the matching change in createFromParcel,
		// or every field after the change lands in the wrong member.
		dest.writeString(this.city);
		dest.writeString(this.startDate);
		dest.writeString(this.endDate);
		dest.writeString(this.hotelName);
		dest.writeString(this.star);
		dest.writeString(this.price);
		dest.writeString(this.distance);
		dest.writeString(this.lat);
		dest.writeString(this.lon);
		dest.writeString(this.addressKey);
		dest.writeString(this.sort);
		dest.writeString(this.page);
		dest.writeString(this.onePage);
	}
	
	public static final Creator<SearchInfo> CREATOR = new Creator<SearchInfo>()
			{
				public SearchInfo createFromParcel(Parcel source) {
					SearchInfo searchInfo = new SearchInfo();
					// Each read here overwrites the constructor defaults, so star, price and
					// distance keep "-1" only if that is what was written.
					searchInfo.city = source.readString();
					searchInfo.startDate = source.readString();
					searchInfo.endDate = source.readString();
					searchInfo.hotelName = source.readString();
					searchInfo.star = source.readString();
					searchInfo.price = source.readString();
					searchInfo.distance = source.readString();
					searchInfo.lat = source.readString();
					searchInfo.lon = source.readString();
					searchInfo.addressKey = source.readString();
					searchInfo.sort = source.readString();
					
					searchInfo.page = source.readString();
					searchInfo.onePage = source.readString();
					return searchInfo;
				}

				public SearchInfo[] newArray(int size) {
					return new SearchInfo[size];
				}
			};
}
