/*
 * Draws hotel markers on a Baidu map and turns taps into hotel selections. The setters store a
 * single hotel, a hotel list, a drawing type and a click listener, which draw and onTap read on
 * later passes. draw first draws the single hotel. Only when a list is set does it then draw a
 * destination marker and a current-location marker taken from SResources, followed by each listed
 * hotel that projects inside the view. drawLocation picks the icon and its anchor for one marker.
 * onTap projects each listed hotel and passes the first one whose box holds the tap to the
 * listener, so the listener must be set before a tap can land on a hotel.
 */
package mitaza.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.util.Iterator;
import java.util.List;

import mitaza.act.R;
import mitaza.entity.Hotel;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class MapLocationOverLay extends Overlay {

    private OnMapLocationClickListener m_mapLocClickListener;
    private List<Hotel> mHotelList;
    /**
     * The hotel found by the last tap, or null after a miss.
     */
    private Hotel m_selHotel;

    private Paint touchPaint;

    /**
     * Reused on every draw pass to hold the view's bounds.
     */
    private Rect m_drawRect = null;
    private MapView m_mapView;


    /**
     * Decoded once in the constructor and shared by all markers; m_highRoom also sizes every tap
     * box.
     */
    private Bitmap m_highRoom, m_lowRoom, m_des, m_myself;

    /**
     * Defaults to 1; only the value 2 changes drawing, switching every marker to the centred
     * destination icon.
     */
    private int type = 1;
    private Hotel hotel;

    public MapLocationOverLay(MapView mapview) {
        m_drawRect = new Rect();
        touchPaint = new Paint();
        m_mapView = mapview;
        m_highRoom = BitmapFactory.decodeResource(m_mapView.getResources(), R.drawable.img_map_high);
        m_lowRoom = BitmapFactory.decodeResource(m_mapView.getResources(), R.drawable.img_map_low);
        m_des = BitmapFactory.decodeResource(m_mapView.getResources(), R.drawable.img_map_des);
        m_myself = BitmapFactory.decodeResource(m_mapView.getResources(), R.drawable.img_map_myself);
    }

    public void setOnMapLocationClickListenner(OnMapLocationClickListener listener) {
        m_mapLocClickListener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHotel(Hotel hotel) {
        this.hotel = hotel;
    }

    public void setHotelList(List<Hotel> hotelList) {
        mHotelList = hotelList;
    }

    private boolean isOutOfScreen(Point pt, MapView mapView) {
        Rect rt = new Rect();
        mapView.getHitRect(rt);
        return !rt.contains(pt.x, pt.y);
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        // The first hotel in list order whose marker box contains the tap wins. Returns true when
        // a hotel was hit, so the tap counts as handled.
        m_selHotel = getHitMapLocation(p, mapView);
        if (m_selHotel != null) {
            performSelected();
        }
        mapView.postInvalidate();
        if (m_selHotel == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Calls the listener without a null check, so onTap relies on setOnMapLocationClickListenner
     * having been called.
     */
    private boolean performSelected() {
        return m_mapLocClickListener.onClick(m_selHotel);
    }

    private Hotel getHitMapLocation(GeoPoint p, MapView mapView) {
        // With no list set, no tap can hit a hotel.
        if (mHotelList != null) {
            Hotel retLoc = null;
            RectF hitTestRecr = new RectF();
            Point screenCoords = new Point();
            Iterator<Hotel> iterator = mHotelList.iterator();
            while (iterator.hasNext()) {
                Hotel testLocation = iterator.next();
                // Degrees become integer microdegrees as GeoPoint needs, e.g. "31.2" gives
                // 31200000.
                int lat = (int) (UiUtils.str2double(testLocation.latitude) * 1E6);
                int lng = (int) (UiUtils.str2double(testLocation.longitude) * 1E6);
                GeoPoint p2 = UiUtils.offSetToAdd(new GeoPoint(lat, lng));
                mapView.getProjection().toPixels(p2, screenCoords);

                // The box is the high-price bitmap plus 5 px on each side, reaching 5 px below the
                // anchor. For a 40x50 bitmap that is (-25,-55)-(25,5), whichever icon was actually
                // drawn.
                hitTestRecr.set(-m_highRoom.getWidth() / 2 - 5, -m_highRoom.getHeight() - 5,
                        m_highRoom.getWidth() / 2 + 5, 5);
                // The box is offset before screenCoords is reused for the tap's pixel on the next
                // line; swapping these steps would test the box against the tap itself.
                hitTestRecr.offset(screenCoords.x, screenCoords.y);

                mapView.getProjection().toPixels(p, screenCoords);
                if (hitTestRecr.contains(screenCoords.x, screenCoords.y)) {
                    retLoc = testLocation;
                    break;
                }

            }
            // Null when no box held the tap.
            return retLoc;
        } else {
            return null;
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Alpha 0 makes the rectangle drawn below invisible.
        touchPaint.setARGB(0, 255, 255, 255);
        // 获取地图的可视范围
        mapView.getHitRect(m_drawRect);
        canvas.drawRect(m_drawRect, touchPaint);
        if (hotel != null) {
            drawLocation(hotel, canvas, mapView, shadow);
        }
        if (mHotelList != null) {
            if (SResources.des_geoPoint != null) {
                // Local markers, so the hotel field set by setHotel stays as it is.
                Hotel hotel = new Hotel();
                hotel.latitude = SResources.des_lat;
                hotel.longitude = SResources.des_lng;
                drawLocation(hotel, canvas, mapView, shadow);
            }


            // Zero in either coordinate counts as no known location, so no self marker is drawn.
            if (SResources.LOCATIONCITYLAT != 0 && SResources.LOCATIONCITYLNG != 0) {
                Hotel hotel = new Hotel();
                hotel.latitude = String.valueOf(SResources.LOCATIONCITYLAT);
                hotel.longitude = String.valueOf(SResources.LOCATIONCITYLNG);
                // The name "self" sends this marker to the current-location branch of
                // drawLocation, but only when its price is null.
                hotel.hotelName = "self";
                drawLocation(hotel, canvas, mapView, shadow);
            }

            //循环绘出所有屏幕上的图标
            Iterator<Hotel> iterator = mHotelList.iterator();
            Point point = new Point();
            // 循环所有的显示项
            while (iterator.hasNext()) {
                Hotel location = iterator.next();
                int lat = (int) (UiUtils.str2double(location.latitude) * 1E6);
                int lng = (int) (UiUtils.str2double(location.longitude) * 1E6);
                GeoPoint p2 = UiUtils.offSetToAdd(new GeoPoint(lat, lng));
                mapView.getProjection().toPixels(p2, point);
                // Markers whose projected pixel lies outside the view's hit rect are not drawn.
                if (!isOutOfScreen(point, mapView)) {
                    drawLocation(location, canvas, mapView, shadow);
                }
            }
        }
    }


    private void drawLocation(Hotel maploc, Canvas canvas, MapView mapView, boolean shadow) {
        if (maploc != null) {
            Point screenCoords = new Point();
            int lat = (int) (UiUtils.str2double(maploc.latitude) * 1E6);
            int lng = (int) (UiUtils.str2double(maploc.longitude) * 1E6);
            GeoPoint point = new GeoPoint(lat, lng);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(14);
            paint.setColor(Color.WHITE);
            Bitmap pericon;
            // With type 2, every call draws m_des centred on its point, not bottom-anchored, and
            // draws nothing at all when no single hotel has been set.
            if (type == 2) {
                GeoPoint p2 = UiUtils.offSetToAdd(point);
                mapView.getProjection().toPixels(p2, screenCoords);
                if (hotel != null) {
                    pericon = m_des;
                    canvas.drawBitmap(pericon, screenCoords.x - pericon.getWidth() / 2,
                            screenCoords.y - pericon.getHeight() / 2, paint);
                }
            } else {
                // A price marks a hotel marker; without one the name decides between the self and
                // destination icons.
                if (maploc.price != null) {
                    GeoPoint p2 = UiUtils.offSetToAdd(point);
                    mapView.getProjection().toPixels(p2, screenCoords);

                    // A price parsing to 200 or more gets the high icon, so "200" is high and
                    // "199" is low.
                    if (UiUtils.str2int(maploc.price) >= 200) {
                        pericon = m_highRoom;

                    } else {
                        pericon = m_lowRoom;
                    }

                    // The icon's bottom centre sits on the point, and the price text is centred
                    // across the icon's middle height.
                    canvas.drawBitmap(pericon, screenCoords.x - pericon.getWidth() / 2,
                            screenCoords.y - pericon.getHeight(), paint);
                    canvas.drawText("￥" + maploc.price, screenCoords.x - (paint.measureText("￥" + maploc.price)) / 2, screenCoords.y - pericon.getHeight() / 2, paint);
                } else if (maploc.hotelName != null && maploc.hotelName.equals("self")) { //画自身位置
                    // Only the self marker goes through offSetToAddWgs; every other marker uses
                    // offSetToAdd.
                    GeoPoint p2 = UiUtils.offSetToAddWgs(point);

                    mapView.getProjection().toPixels(p2, screenCoords);
                    pericon = m_myself;
                    canvas.drawBitmap(pericon, screenCoords.x - pericon.getWidth() / 2,
                            screenCoords.y - pericon.getHeight(), paint);
                } else {
                    GeoPoint p2 = UiUtils.offSetToAdd(point);
                    mapView.getProjection().toPixels(p2, screenCoords);
                    pericon = m_des;
                    canvas.drawBitmap(pericon, screenCoords.x - pericon.getWidth() / 2,
                            screenCoords.y - pericon.getHeight(), paint);
                }
            }
        }
    }
}
