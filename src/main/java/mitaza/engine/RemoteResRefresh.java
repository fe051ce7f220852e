/*
 * Queues image downloads, runs them through HttpEngine at most three at a time, caches good image
 * bodies on disk under the MD5 of their URL, and notifies Observers when an image is ready.
 * installpic and addTask push NetTask entries into a static queue; run, on its own thread, takes
 * one per second while fewer than three are in flight; RemoteHandler frees the slot, stores the
 * bytes and notifies. The static readers share the same static cache, which only the constructor
 * sets, so an instance must be created before they are used.
 */
package mitaza.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Observable;

import mitaza.tools.ImageUtils;

public class RemoteResRefresh extends Observable implements Runnable {
	/**
	 * A downloaded body must be longer than this many bytes to be cached, so a 100-byte body is
	 * dropped.
	 */
	private static final int MIN_FILE_SIZE_IN_BYTES = 100;
	/**
	 * 等待下载的任务队列
	 */
	private static LinkedList<NetTask> allTask = new LinkedList<NetTask>();
	/**
	 * 最近一次从队列中取出的任务
	 * 
	 */
	private static NetTask lastTask = null;
	/**
	 * Set to true to end the run loop; it is checked once per pass, so the thread stops after at
	 * most one more one-second sleep.
	 */
	public static boolean isStop = false;
	/**
	 * Count of downloads started but not yet answered; run starts a new one only while it is below
	 * 3, and the handler decrements it on a done or wrongurl reply, all under the
	 * RemoteResRefresh.class lock.
	 */
	public static int downnum = 0;
	/**
	 * 文件缓存路径
	 */
	private static DiskCache mDiskCache;

	/**
	 * Replaces the shared static cache, so all static methods use the cache from the most recent
	 * construction.
	 */
	public RemoteResRefresh(Context context) {
		mDiskCache = new NullDiskCache(context, "pic", "cache");
	}

	/**
	 * Observable delivers nothing unless setChanged was called, so this override sets it on every
	 * call and each notifyObservers reaches the observers.
	 */
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	/**
	 * 判断该url资源是否以保存
	 * 
	 * @param k
	 * @return
	 */
	public static boolean exists(String k) {
		// A null URL reports false rather than throwing; otherwise the key is the MD5 of the URL
		// bytes, the same key the handler stores under.
		boolean res = false;
		if (k != null) {
			String hashKey = MD5.toMd5(k.getBytes());
			res = mDiskCache.exists(hashKey);
		}
		return res;
	}

	public static File getFile(String url) {
		String hashKey = MD5.toMd5(url.getBytes());
		return mDiskCache.getFile(hashKey);
	}

	public static InputStream getInputStream(String url) throws IOException {
		InputStream is = null;
		if (url != null) {
			String hashKey = MD5.toMd5(url.getBytes());
			is = mDiskCache.getInputStream(hashKey);
		}
		return is;
	}

	/**
	 * 获取图片
	 * 
	 * @param url
	 * @return
	 * @throws IOException 
	 */
	public static Bitmap getpic(String url) throws IOException {
		Bitmap bm = null;
		// The cast holds because NullDiskCache returns a FileInputStream; a missing file gives a
		// null bitmap, and an OutOfMemoryError during decoding is caught, also leaving null.
		FileInputStream iStream = (FileInputStream) getInputStream(url);
		if (iStream == null) {
			bm = null;
		}else{
			try {
				bm = BitmapFactory.decodeStream(iStream);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
				iStream.close();
		}
		return bm;
	}
	
	/**
	 * 获取圆角图片
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static Bitmap getPicRound(String url) throws IOException {
		  Bitmap bm = null;
		  if(url == null || url.length() <= 0)
		  return bm;
		  
		  FileInputStream iStream = (FileInputStream)getInputStream(url);
		  if(iStream == null)
		  {
			  bm = null;
		  }else{
			  try {
				bm = BitmapFactory.decodeStream(iStream);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
				iStream.close();
			  // Only a decoded stream reaches ImageUtils.getRoundedCornerBitmap with 5f; a null or
			  // empty URL or a missing file returns null directly.
			  return ImageUtils.getRoundedCornerBitmap(bm,5f);
			  

		  }
		return bm;
	}
	
	/**
	 * 
	 * @param url
	 * @return 按高度缩小采样后的图片
	 * @throws IOException
	 */
	public static Bitmap getSmallpic(String url) throws IOException {
		Bitmap bm = null;
		FileInputStream iStream = (FileInputStream) getInputStream(url);
		if (iStream == null) {
			bm = null;
		}else{
			// Two-pass decode: the first pass with inJustDecodeBounds only reads the size and
			// consumes the stream, so a second stream is opened for the real decode.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(
					iStream,//输入流		
					new Rect(5,5,5,5),
					//输出范围(Rect out)
					opts //设置参数
			);
			opts.inJustDecodeBounds = false;
			
			float realHight = opts.outHeight;
			// Sample size aims at about 50 pixels of height: a 480-pixel image gives 480/50 = 9,
			// while any image under 50 pixels gives 0, which is raised to 1.
			int scale = (int) (realHight / 50f);
			if (scale <= 0)
				scale = 1;
			opts.inSampleSize = scale;
			


			FileInputStream iStream1 = (FileInputStream) getInputStream(url);
			bm = BitmapFactory.decodeStream(
					iStream1,//输入流
					new Rect(5,5,5,5),//输出范围(Rect out)
					opts//设置参数
			);
		  	iStream.close();
		  	iStream1.close();
		}
		return bm;
	}

	/**
	 * 缓存图片
	 * 
	 * @param m_Url
	 * @param is
	 * @throws IOException
	 */
	public static void store(String m_Url, InputStream is) throws IOException {
			// The key becomes the file name as given, without hashing; the handler passes the MD5
			// of the URL so later lookups by URL find the file.
			mDiskCache.store(m_Url, is);
	}

	/**
	 * 
	 * @param url
	 * @param msgwhat
	 *            加载完毕用于通知栏目：该图片属于栏目的第几个
	 * @param context
	 * @param funengid
	 */
	public static void installpic(String url, int msgwhat, Context context,
			int funengid) {
		if (url != null && url.startsWith("http://") && !exists(url)) {
			addTask(new NetTask(url, msgwhat, context, funengid));
		}
	}

	/**
	 * 方法可以用来处理图片的下载队列
	 * 
	 * @param task
	 */
	public static synchronized void addTask(NetTask task) {
		// Shares the class lock with run so queueing and polling never interleave; a null task is
		// ignored.
		if (task != null) {
			allTask.offer(task);
		}
	}

	@Override
	public void run() {
		// 每秒检查一次队列，同时最多进行3个下载
		while (!isStop) {
			lastTask = null;
			synchronized (RemoteResRefresh.class) {
				// At most one task leaves the queue per pass and only below three in flight, e.g.
				// with 10 queued and none running, three start over the first three seconds and
				// the rest wait for replies.
				if (allTask.size() > 0 && downnum < 3) {
					lastTask = allTask.poll();
					doTask(lastTask);
					downnum++;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 用于执行需要执行的任务，大多数情况下是联网进行图片的下载
	 * 
	 * @param task
	 */
	private void doTask(NetTask task) {
		// Passes the RemoteHandler so the result messages for this request arrive in its
		// handleMessage.
		HttpEngine.getHttpEngine().begineGet(task.getUrl(), task.getMsgwhat(),
				handler, task.getContext(), task.getFunengid(), 0);
	}

	/**
	 * 处理HttpEngine中Get返回的消息事件
	 * 
	 * 
	 */
	private Handler handler = new RemoteHandler();

	/**
	 * Created along with the object, so it runs on the Looper of the thread that constructed this
	 * RemoteResRefresh.
	 */
	private final class RemoteHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// A done reply frees a download slot first, so the slot returns even when the body is
			// not cached.
			if (msg.getData().getBoolean("done")) {
				synchronized (RemoteResRefresh.class) {
					downnum--;
				}
				// 只缓存类型为image/jpg且长度足够的数据
				int len = ((byte[]) ((Object[]) msg.obj)[1]).length;
				if (msg.getData().getString("type").equals("image/jpg")
						&& len > MIN_FILE_SIZE_IN_BYTES) {
					// Observers get {funengineid, what} only after the bytes are stored; a failed
					// store is printed and no one is notified.
					int[] pwhat = new int[2];
					pwhat[0] = msg.getData().getInt("funengineid");
					pwhat[1] = msg.what;
					InputStream iStream = new ByteArrayInputStream(
							(byte[]) ((Object[]) msg.obj)[1]);
					try {
						store(MD5.toMd5(msg.getData().getString("URL").getBytes()), iStream);
						notifyObservers(pwhat);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.getData().getBoolean("wrongurl")) {

				// A wrongurl reply also frees the slot; any other message leaves downnum
				// unchanged.
				synchronized (RemoteResRefresh.class) {
					downnum--;
				}
			}
		}
	}
}
