package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import mitaza.AppTest;
import mitaza.entity.Hotel;
import mitaza.res.SResources;

/** The specials tab: the located city's special-offer hotels, the bulletins and the ad. */
public class SpecialHomeActTest extends AppTest {
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheLocatedCitysOffersBulletinsAndAdAndAHotelOpensHotelDetail() {
		login();
		SResources.LOCATIONCITY = "杭州";
		SpecialHomeAct specials = start(SpecialHomeAct.class, null);
		ListView hotels = specials.findViewById(R.id.listview_special);
		ListView bulletins = specials.findViewById(R.id.listview_bulletin);
		View ad = specials.findViewById(R.id.inc_ad1);
		waitFor(() -> hotels.getAdapter().getCount() > 1 && bulletins.getAdapter().getCount() > 0 && ad.getVisibility() == View.VISIBLE);
		assertEquals(5, hotels.getAdapter().getCount());
		assertEquals(View.GONE, hotels.getAdapter().getView(4, null, hotels).getVisibility());
		assertEquals("西湖大酒店[西湖区]", text(hotels, 0, R.id.txt_hotelname));
		assertEquals("￥298起", text(hotels, 0, R.id.txt_price));
		assertEquals(3, bulletins.getAdapter().getCount());
		assertEquals("五一假期预订提醒", ((TextView) bulletins.getAdapter().getView(0, null, bulletins)).getText());
		assertEquals(View.VISIBLE, specials.findViewById(R.id.img_notice).getVisibility());
		assertEquals("特惠专场 周末低至五折", ((TextView) ad.findViewById(R.id.txt_ad)).getText());

		hotels.performItemClick(null, 1, 1);
		Intent detail = shadowOf(specials).getNextStartedActivity();
		assertEquals(HotelDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1011", ((Hotel) detail.getParcelableExtra("hotel")).hotelId);
	}

	@Test
	public void withNoLocatedCityEveryOfferIsPagedByTenUntilTheLastPage() {
		login();
		SResources.LOCATIONCITY = null;
		SpecialHomeAct specials = start(SpecialHomeAct.class, null);
		ListView hotels = specials.findViewById(R.id.listview_special);
		waitFor(() -> hotels.getAdapter().getCount() > 1);
		assertEquals(11, hotels.getAdapter().getCount());
		View more = hotels.getAdapter().getView(10, null, hotels);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> hotels.getAdapter().getCount() > 11);
		assertEquals(19, hotels.getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("厦门饭店[厦门市中心]", text(hotels, 17, R.id.txt_hotelname));
	}
}
