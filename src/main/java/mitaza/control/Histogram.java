/*
 * Draws a horizontal bar chart of PriceTrend rows, one row per price range, each bar's length
 * proportional to its count along an x axis with five equal ticks. The constructor fixes the plot
 * box from the screen size. onDraw widens the left margin to fit the widest label and rounds the
 * box so rows and ticks land on whole pixels. These adjusted fields persist into later draws and
 * into onTouchEvent, which maps a touch-down back to a row index for the listener.
 */
package mitaza.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mitaza.act.R;
import mitaza.entity.PriceTrend;
import mitaza.listener.OnConfiguragtionListener;
import mitaza.tools.UiUtils;

/**
 * 直方图自定义View
 *
 */
public class Histogram extends View {
	private Context mContext;
	private List<PriceTrend> priceList;
	private int size;//项目总数
	private int intervalHeight;//每模块的高度
	//base坐标
    private int startX; 
    private int startY;
    private int stopX;
    private int stopY;
    private OnConfiguragtionListener listener;
    
    /**
     * 
     * @Title: Histogram.java
     * @Description: 构造方法
     */
	public Histogram(Context context) {
		super(context);
		this.mContext = context;
		startX=40;
		startY=30;
		stopX=UiUtils.getScreenWidth(mContext)-20;
		stopY=UiUtils.getScreenHeight(mContext);
		// The bottom margin leaves room for the tick labels at stopY + 20 and the axis title at
		// stopY + 40.
		if(UiUtils.getScreenHeight(mContext)>600){
			stopY=stopY-200;
        }else{
        	stopY=stopY-160;
        }
	}
	
	/**
	 * 点击事件
	 * @param listener
	 */
	public void setListener(OnConfiguragtionListener listener) {
		this.listener = listener;
	}



	public void setPriceList(List<PriceTrend> priceList) {
		this.priceList = priceList;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // setPriceList must come before the first draw. An empty list has no rows to divide the
        // plot by, so nothing is drawn.
        size=priceList.size();
        if(size==0){
        	return;
        }
        // Grows the plot height to a multiple of the row count so each row gets an equal
        // whole-pixel slice: a height of 500 with 3 rows adds 1, giving rows of 167.
        int heightRemainder=(stopY-startY)%size;
		if(heightRemainder>0){
			stopY=stopY+(size-heightRemainder);
	    }
		 Rect rect=new Rect();
        for (int i = 0; i <size; i++) {
		   String priceCon=priceList.get(i).priceinterval;
		   Paint pa = new Paint();  
		   pa.setTextSize(14);  
		   pa.getTextBounds(priceCon, 0, priceCon.length(), rect);  
		   int fontW = rect.width();  
		   int fontH = rect.height();
		   // startX only grows, to the widest label plus 20, so labels drawn at startX - 10 -
		   // width stay left of the y axis.
		   if(startX<fontW+20){
		      startX=fontW+20;
		   }	
	   }
        
        int lastIndex=size-1;
        int j=5;
        // Rounds the plot width up to a multiple of 50 and steps back 50 if that passes the screen
        // edge; either way the width stays a multiple of 50, so tick spacing is exact.
        int widthRemainder=(stopX-startX)%(5*10);
        if(widthRemainder>0){
    		stopX=stopX+(5*10)-widthRemainder;
	      }
		if(stopX>UiUtils.getScreenWidth(mContext)){
			stopX=stopX-(5*10);
		}	
        
        //计算终点坐标值
        float maxWidth=-1f;
        float percent;//占X轴的百分比
        int histogramWidth=stopX-startX;
        for (int i = 0; i <size; i++) {
        	PriceTrend price=priceList.get(i);
			if(UiUtils.str2double(price.num)>maxWidth){
				maxWidth=UiUtils.str2float(price.num);
			}
         }
        
        float thirdWidth=2*histogramWidth/3;
        // The axis maximum is xWidth * 50, with xWidth the largest count divided by 50 and rounded
        // up: a largest count of 123 gives xWidth 3 and a 150 axis.
        int xWidth=(int) (maxWidth/(j*10));
		if(((maxWidth%(j*10))>0)){
			xWidth=xWidth+1;
		}
		// Counts per pixel: a 150 axis over 1000 pixels gives 0.15, so a count of 30 draws a
		// 200-pixel bar.
		percent=(float)(xWidth*j*10)/histogramWidth;
		
       //初始化画笔，画出x轴、Y轴
		Paint paint =new Paint();
		paint.setAntiAlias(true);  
		paint.setColor(mContext.getResources().getColor(R.color.black));
        canvas.drawLine(startX, stopY, stopX, stopY, paint);
        canvas.drawLine(startX, startY, startX, stopY, paint);
        paint.setTextSize(14);
        //Y轴写数字
	    intervalHeight=(stopY-startY)/size;
	    int he=intervalHeight/2;
	    for (int i = 0; i <size; i++) {
				String num=priceList.get(i).num;
				float priceNumWidth=0;
				priceNumWidth=UiUtils.str2int(num)/percent;
				int top=startY+intervalHeight*i;

				//画有色的A点
				Paint hisP =new Paint();
				Paint fontPaint =new Paint();
				fontPaint.setColor(Color.BLACK);
		        fontPaint.setTextSize(14);
		        fontPaint.setAntiAlias(true);
		        hisP.setAntiAlias(true);
				Shader mShader=  new LinearGradient(startX+1,top,startX+priceNumWidth,top, new int[] { mContext.getResources().getColor(R.color.his_orange_start), mContext.getResources().getColor(R.color.his_orange_center),mContext.getResources().getColor(R.color.his_orange_end) }, null,Shader.TileMode.REPEAT);
				hisP.setShader(mShader);
				// The bar fills the top half of the row (he), and the grey rectangle fills the
				// rest of that band out to stopX.
				canvas.drawRect(startX+1,top,startX+priceNumWidth,top+he,hisP);
				//画灰色的b点
				paint.setColor(mContext.getResources().getColor(R.color.his_gary));
				canvas.drawRect(startX+priceNumWidth,top,stopX,top+he,paint);
				String content=priceList.get(i).priceinterval;
				fontPaint.getTextBounds(content,0,content.length(),rect);
				int fontW = rect.width();  
			    int fontH = rect.height();
			    // Baseline that centres the text on the bar: row top plus a quarter of the row
			    // plus half the text height.
			    int textHeitht=startY+intervalHeight*i+ he/2+(+fontH/2);
			    int textWidth=startX-10-fontW;
			    //点前面的文字
			    canvas.drawText(content,textWidth,textHeitht,fontPaint);
			    
			    //右边的文字
			    canvas.drawText(num,startX+priceNumWidth+5,textHeitht,fontPaint);
			}
		    
	    //画x轴数字
	    int s=histogramWidth/(j*10);
		// Tick i sits at startX + i * s * 10, which is i fifths of the width (200 pixels apart for
		// 1000), and is labelled i * xWidth * 10, so the last label equals the axis maximum.
		for (int i = 0; i <=j; i++) {
		paint.setTextSize(14);
        paint.setColor(mContext.getResources().getColor(R.color.black));
        canvas.drawLine(startX+i*s*10, stopY, startX+i*s*10, stopY+5, paint);
		String value=String.valueOf(i*xWidth*10);
		Paint p =new Paint();
		p.setColor(Color.BLACK);
        p.setTextSize(14);
        p.setAntiAlias(true);
		p.getTextBounds(value, 0, value.length(),rect);  
		int fontW = rect.width();  
	    int fontH = rect.height();
	    canvas.drawText(value, startX+i*s*10-fontW/2,stopY+20, p);
		}
		//写单位 酒店数量，价格，范围
		String strY="价格范围";
		String strX="酒店数量";
		paint.setColor(Color.BLACK);
		paint.getTextBounds(strY, 0, strY.length(), rect);  
		int strYW = startX-10-rect.width();  
	    int strYH = rect.height()+10;  
		canvas.drawText(strY, strYW,strYH, paint);
		paint.getTextBounds(strX, 0, strX.length(), rect);  
		int strXW = (histogramWidth-rect.width())/2+startX;  
	    int strXH = stopY+40; 
		canvas.drawText(strX, strXW,strXH, paint);
	}
	
	//点击事件出发
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				int rowBottom=0;
				int yHeitht=0;
				// Rows are hit-tested over their full interval, bar plus the gap below it, using
				// the geometry from the last draw; before any draw size is 0, so nothing matches.
				// A point on a shared edge goes to the upper row because of the break.
				for (int i = 0; i <size; i++) {
					yHeitht=startY+intervalHeight*i;
				    rowBottom=startY+intervalHeight*(i+1);
					if((event.getX()>=startX&&event.getX()<=stopX)&&(event.getY()>=yHeitht&&event.getY()<=rowBottom)){
						if(listener!=null){
					    	listener.onConfigurationListener(i);
			    		}
						break;
					}
				}
			}
			return true;
		}
}
