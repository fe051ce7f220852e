/*
 * Draws one vertical bar for a price-configuration entry. init places the bar's base 120 pixels
 * above the screen height and its top maxSize pixels higher. onDraw paints the bar, a marker
 * bitmap scaled from that size, the value above the bar and the range label below it. A touch-down
 * reports this view's index, so several instances can share one listener and still be told apart.
 */
package mitaza.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import mitaza.act.R;
import mitaza.listener.OnConfiguragtionListener;
import mitaza.tools.UiUtils;

/**
 * 价格配置星collectionview
 * @ClassName: ConfigurationView
 */
public class ConfigurationView extends View{
	
    private Context mContext;
    private int numWidth=9;
    private float startHeight;
    private float endHeight;
    private Paint paint;
    private Paint font_Paint;
    private int viewWidth=20;
    private Bitmap mBit;
    private int maxSize=0;
    private int content;
    private String displayMode="";
    private OnConfiguragtionListener listener;
    private int index;
    
	/**
	 * 
	 * @Title: ConfigurationView.java
	 * @Description: 构造方法
	 * @param context
	 * @param size  配置项的长度
	 * @param con  显示的数值
	 * @param displayMode 价格区间
	 * @param index   当前中的索引
	 */
	public ConfigurationView(Context context, int size,int con,String displayMode,int index) {
		super(context);
		this.mContext = context;
		this.maxSize=size;
		this.displayMode=displayMode;
		this.index=index;
		this.content=con;
    	init();
    	mBit = BitmapFactory.decodeResource(getResources(), R.drawable.img_map_myself);   
    }

	/**
	 * 配置项的点击事件
	 * @param listener
	 */
	public void setListener(OnConfiguragtionListener listener) {
		this.listener = listener;
	}




	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int bmpWidth = mBit.getWidth();  
		int bmpHeight = mBit.getHeight(); 
		float scaleWidth=1.0f;
		float scaleHeight=1.0f;
		// Integer division: a size of 90 with a 40-pixel-tall bitmap gives 2, while any size
		// smaller than the bitmap gives 0, which the check below turns into a scale of 1.
		double y=maxSize/bmpHeight; 
		scaleWidth=  scaleWidth*1;  
		scaleHeight= (float) (scaleHeight*y); 
		if(scaleHeight==0){
			scaleHeight=1;
		}
		//缩放图片 
		Matrix matrix = new Matrix(); 
		matrix.postScale(scaleWidth, scaleHeight);  
		Bitmap bitmap = Bitmap.createBitmap(mBit,0,0,bmpWidth,bmpHeight,matrix,true);
		// The bar spans x 10 to 30 and runs from endHeight down to startHeight, so its height in
		// pixels equals maxSize.
		canvas.drawRect(10, endHeight, viewWidth+10, startHeight, paint);
		canvas.drawBitmap(bitmap, numWidth, endHeight-5, null);
		canvas.drawText(content+"",numWidth,endHeight-5,font_Paint);
		canvas.drawText(displayMode,0, startHeight+15, font_Paint);	
	}



	private void init() {
		startHeight=UiUtils.getScreenHeight(mContext)-120;
		endHeight=startHeight;
		paint = new Paint();
		paint.setARGB(255, 110, 210, 20);
		paint.setAntiAlias(true);
		font_Paint=new Paint();
		font_Paint.setARGB(255, 66, 66, 66);
		font_Paint.setAntiAlias(true);
		numWidth=9;
		// A size of 200 on an 800-pixel screen puts the base at 680 and the top at 480.
		endHeight=startHeight-(maxSize*1);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(listener!=null){
				listener.onConfigurationListener(index);
			}
		}
		// Returning true for every event keeps the rest of the gesture coming to this view after
		// ACTION_DOWN.
		return true;
	}


}
