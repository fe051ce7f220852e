/*
 * Process-wide holder for the signed-in user and two shared engine objects, which screens store
 * and read back through plain setters and getters; all three stay null until set. Process start
 * also launches RemoteResRefresh on a new background thread.
 */
package mitaza.act;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

import mitaza.engine.RemoteResRefresh;
import mitaza.entity.UserInfo;
import mitaza.functionEngine.HotelEngine;
import mitaza.functionEngine.MyCenterEngine;

public class MitazaApplication extends Application {
	public BMapManager mBMapMan = null;
	public String mStrKey;
	private UserInfo user;
	private HotelEngine hotelEngine;
	private MyCenterEngine myCenterEngine;

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(new RemoteResRefresh(this)).start();
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public UserInfo getUserInfo() {
		return user;
	}

	public HotelEngine getHotelEngine() {
		return hotelEngine;
	}

	public void setHotelEngine(HotelEngine hotelEngine) {
		this.hotelEngine = hotelEngine;
	}

	public MyCenterEngine getMyCenterEngine() {
		return myCenterEngine;
	}

	public void setMyCenterEngine(MyCenterEngine myCenterEngine) {
		this.myCenterEngine = myCenterEngine;
	}
}
