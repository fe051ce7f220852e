/*
 * Feedback screen: the title bar's right button submits the text and phone number as URL-encoded
 * query parameters of a GET request through HttpEngine. The handler treats any non-null reply as
 * success, shows a confirmation and closes the screen.
 */
package mitaza.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mitaza.control.MBottomBar;
import mitaza.engine.HttpEngine;
import mitaza.res.SResources;

/**
 * 意见反馈界面
 */
public class FeedBack extends Activity implements View.OnClickListener
{
	private static final int MSGWHAT_FEEDBACK = 1;
	private Button btn_back;
	private Button btn_submit;
	private EditText et_content;
	private EditText et_phonenum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbackmain);
		initControl();
	}
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Replies are matched by the MSGWHAT_FEEDBACK tag and the "done" flag, and the body is
			// taken from slot 1 of msg.obj.
			if(msg.what==MSGWHAT_FEEDBACK && msg.getData().getBoolean("done")  )
			{
				Object[] obj = (Object[]) msg.obj;
				byte[] data = (byte[])obj[1];
				// Success is judged only by a non-null body, not by its content; without one the
				// screen stays open with no message.
				if(data != null ) //如果提交成功。
				{
					Toast.makeText(FeedBack.this,"您的反馈意见已经提交成功", Toast.LENGTH_SHORT).show();
					FeedBack.this.finish();
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) 
	{
		if (v == btn_back) //返回。
		{ 
			this.finish();	
		}
		else if(v== btn_submit) //提交反馈
		{
			String content=String.valueOf(et_content.getText());
			String phonenum=String.valueOf(et_phonenum.getText());
			String url = SResources.HOST_NAME + "/hotel/huodong/feedback.html";
			try {
				// Each value is encoded, so for example "a b&c" becomes "a+b%26c" and cannot break
				// the query. UTF-8 is supported on every Java platform, so the catch is not
				// expected to run; if it did, nothing would be sent.
				url +="?content="+URLEncoder.encode(content,"UTF-8") + "&mobile=" + URLEncoder.encode(phonenum,"UTF-8");
			} catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				return;
			}
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_FEEDBACK,  handler, this, true );
		}
	}

	private void initControl() 
	{
		initTitle();
		// The bottom bar is optional in the layout, so this is guarded against null.
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(MBottomBar.MORE,false);
		}
		et_content=(EditText)findViewById(R.id.content);
		et_phonenum=(EditText)findViewById(R.id.phonenum);
	}
	
	private void initTitle() 
	{
		View view = findViewById(R.id.inc_more_feedback);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		// The title bar's right button is reused as the submit button.
		btn_submit = (Button) view.findViewById(R.id.btn_right);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_feedback);
		btn_submit.setText(R.string.title_btn_submit);
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
