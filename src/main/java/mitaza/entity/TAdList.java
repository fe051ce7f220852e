/*
 * Groups a list of TAd entries under one int position, exposed through getters and setters.
 */
package mitaza.entity;

import java.util.List;

public class TAdList {
	int  adPos;
	List<TAd> Ads;
	
	public int getAdPos() {
		return adPos;
	}
	public void setAdPos(int adPos) {
		this.adPos = adPos;
	}
	public List<TAd> getAds() {
		return Ads;
	}
	public void setAds(List<TAd> iAd) {
		Ads = iAd;
	}
	
}
