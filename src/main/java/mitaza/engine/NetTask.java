/*
 * Carries one download request through RemoteResRefresh's queue: the URL to fetch, the msgwhat and
 * funengid values that doTask hands to HttpEngine.begineGet, and the Context passed along with
 * that call.
 */
package mitaza.engine;

import android.content.Context;

/**
 * 
 * 下载任务类
 * 
 */
public class NetTask {
	/**
	 * 下载地址
	 */
	private String url;
	private int msgwhat;
	private int funengid;

	public int getFunengid() {
		return funengid;
	}

	public void setFunengid(int funengid) {
		this.funengid = funengid;
	}
	/*
	 * 保存所在的上下文
	 */
	private Context context;

	public String getUrl() {
		return url;
	}

	public Context getContext() {
		return context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMsgwhat() {
		return msgwhat;
	}

	public void setMsgwhat(int msgwhat) {
		this.msgwhat = msgwhat;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Every field is set here, and the setters can replace any of them while the task waits in the
	 * queue.
	 */
	public NetTask(String url, int msgwhat, Context context, int funengid) {
		this.url = url;
		this.msgwhat = msgwhat;
		this.context = context;
		this.funengid=funengid;
	}

}
