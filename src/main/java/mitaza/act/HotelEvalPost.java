/*
 * Lets the user score a hotel on four rating bars, write a title and a review, optionally attach a
 * photo from the camera or gallery, and submit through a HotelEngine created for this screen.
 * Tapping the image opens a popup whose buttons start either a capture into a new MediaStore entry
 * or a content picker. onActivityResult turns the returned URI into a file path kept in picPath.
 * Submitting builds a HotelEval from the inputs. When the engine posts MSGWHAT_POST_COMMENT to the
 * handler registered as "hotelEvalPost", a success toast is shown and the screen closes.
 */
package mitaza.act;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import mitaza.entity.HotelEval;
import mitaza.functionEngine.HotelEngine;
import mitaza.tools.ImageUtils;

/**
 * 酒店评价
 */
public class HotelEvalPost extends Activity implements View.OnClickListener {

	/**
	 * Request codes used by onActivityResult to tell a gallery pick from a camera shot.
	 */
	public static final int IMAGE_LOCAL = 1;

	public static final int IMAGE_CAMERA = 2;

	/**
	 * The value is a wildcard, so the picker offers any image type.
	 */
	public static final String MIME_TYPE_IMAGE = "image/*";

	private Button btn_back, btn_submit;
	private Button btn_takephoto, btn_useralbum, btn_mCancel;
	private ImageView img_pic;
	private TextView txt_title;
	private EditText edit_title, edit_good;

	private RatingBar ratingbar1, ratingbar2, ratingbar3, ratingbar4;
	private HotelEngine hotelEngine;
	/**
	 * hotelId comes from the launch extras. picPath is the attached image's file path, which stays
	 * null until an image is returned.
	 */
	private String hotelId, picPath;
	private Bitmap pic;
	private PopupWindow popupWindow;
	/**
	 * Kept from the moment the camera starts until its result arrives, because the result branch
	 * reads this URI rather than the returned intent.
	 */
	private Uri photoUri;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only the post-comment reply is handled. Any other message is ignored.
			if (msg.what == HotelEngine.MSGWHAT_POST_COMMENT) {
				Toast.makeText(HotelEvalPost.this, "发表成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_eval_post);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			hotelId = bundle.getString("hotelId");
		}
		hotelEngine = new HotelEngine(this);
		initEngine();
		initControl();
	}

	/** 初始化引擎 **/
	private void initEngine() {
		if (hotelEngine == null) {
			hotelEngine = new HotelEngine(this);
		}
		hotelEngine.setObserver("hotelEvalPost", handler);
	}

	@Override
	public void onClick(View view) {
		if (view == btn_back) {
			finish();
		} else if (view == btn_submit) {
			// Title and review each must be 4 to 20 characters long. Lengths 1 to 3 get a "too
			// short" toast, more than 20 get a "too long" toast, and empty text gets a prompt. For
			// example, a 5-character title with a 25-character review stops at the review's "no
			// more than 20" toast.
			if (edit_title.getText() != null
					&& edit_title.getText().length() >= 1) {
				if (edit_title.getText().length() < 4
						&& edit_title.getText().length() >= 1) {
					Toast.makeText(HotelEvalPost.this, "标题内容不能少于4个字", Toast.LENGTH_SHORT).show();
				} else if (edit_title.getText().length() >= 4
						&& edit_title.getText().length() > 20) {
					Toast.makeText(HotelEvalPost.this, "标题内容不能多于20个", Toast.LENGTH_SHORT).show();

				} else if (edit_good.getText() != null
						&& edit_good.getText().length() >= 1) {
					if (edit_good.getText().length() < 4
							&& edit_good.getText().length() >= 1) {
						Toast.makeText(HotelEvalPost.this, "点评内容不能少于4个字", Toast.LENGTH_SHORT).show();

					} else if (edit_good.getText().length() >= 4
							&& edit_good.getText().length() > 20) {
						Toast.makeText(HotelEvalPost.this, "点评内容不能多于20个", Toast.LENGTH_SHORT).show();

					} else {
						HotelEval eval = new HotelEval();
						eval.hotelId = hotelId;

						eval.evalTitle = edit_title.getText().toString();
						// Float ratings become strings, so 3.5 stars is sent as "3.5".
						eval.evalScore = String.valueOf(ratingbar1.getRating());
						eval.score2 = String.valueOf(ratingbar2.getRating());
						eval.score3 = String.valueOf(ratingbar3.getRating());
						eval.score4 = String.valueOf(ratingbar4.getRating());
						eval.content = edit_good.getText().toString();
						eval.picPath = picPath;
						// The outcome arrives later through the handler, not as a return value.
						hotelEngine.submitComment(eval, this);
					}
				} else {
					Toast.makeText(HotelEvalPost.this, "请输入点评内容",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HotelEvalPost.this, "请输入点评标题", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (view == img_pic) {
			// A new popup is built on every tap, which rebinds the three button fields to that
			// popup's buttons before onClick compares against them.
			initPopuptWindow();
			popupWindow.showAtLocation((View) findViewById(R.id.img_pic), Gravity.BOTTOM, 0,
					0);
		} else if (view == btn_takephoto) {
			popupWindow.dismiss();

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			SimpleDateFormat timeStampFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The current time becomes the new MediaStore entry's title.
			String filename = timeStampFormat.format(new Date());
			// A MediaStore row titled with the current time is inserted first, so the camera
			// writes into its URI; its file path is taken once the shot is made.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, filename);
			// The camera starts only when external storage is mounted. Otherwise only a toast is
			// shown and photoUri is left as it was.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				photoUri = HotelEvalPost.this.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, IMAGE_CAMERA);
			} else {
				Toast.makeText(HotelEvalPost.this, "请插入SD卡！", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (view == btn_useralbum) {
			popupWindow.dismiss();
			// The picker is limited to openable content matching the image wildcard type.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType(MIME_TYPE_IMAGE);
			startActivityForResult(getImage, IMAGE_LOCAL);

		} else if (view == btn_mCancel) {
			popupWindow.dismiss();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMAGE_LOCAL) {
			if (resultCode == RESULT_OK) {
				try {
					// Any failure here, such as a null data intent, is caught and printed. In that
					// case picPath keeps its previous value.
					Uri originalUri = data.getData();
					picPath = ImageUtils.getRealPathFromURI(originalUri,
							getContentResolver());
					img_pic.setVisibility(View.VISIBLE);
					img_pic.setImageURI(originalUri);
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}
			}
		} else if (requestCode == IMAGE_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The camera result's intent is not read. The path comes from the URI inserted
				// before the camera started.
				picPath = ImageUtils.getRealPathFromURI(photoUri,
						getContentResolver());
				img_pic.setVisibility(View.VISIBLE);
				img_pic.setImageURI(photoUri);
			}
		}
	}

	/**
	 * Reads the stream in 4096-byte chunks into a buffer of capacity bufsiz, then copies exactly
	 * the bytes read into a new array. For example, with bufsiz 10000 and a 6000-byte stream,
	 * reads might return 4096 and then 1904 bytes, giving a 6000-byte result. If the stream holds
	 * more than bufsiz bytes, ByteBuffer.put throws BufferOverflowException.
	 */
	public static byte[] getBytesFromInputStream(InputStream is, int bufsiz)
			throws IOException {
		int total = 0;
		byte bytes[] = new byte[4096];
		ByteBuffer bb = ByteBuffer.allocate(bufsiz);
		while (true) {
			int read = is.read(bytes);
			if (read == -1)
				break;
			bb.put(bytes, 0, read);
			total += read;
		}
		byte content[] = new byte[total];
		// flip moves the read position back to 0 and the limit to the written length, so get
		// copies from the start.
		bb.flip();
		bb.get(content, 0, total);
		return content;
	}

	/**
	 * Bitmap图片转换
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Null bytes give null. Decoding options are optional and passed through only when
		// present.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * 拍照和图库选择按钮
	 */
	protected void initPopuptWindow() {
		View popupView = getLayoutInflater().inflate(
				R.layout.popupwin_add_img, null);
		// The popup fills the screen width, wraps its content height and is created focusable. It
		// is shown anchored to the bottom.
		popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		btn_takephoto = (Button) popupView.findViewById(R.id.addimg_takephoto);
		btn_useralbum = (Button) popupView.findViewById(R.id.addimg_useralbum);
		btn_mCancel = (Button) popupView.findViewById(R.id.addimg_cancel);
		btn_takephoto.setOnClickListener(this);
		btn_useralbum.setOnClickListener(this);
		btn_mCancel.setOnClickListener(this);
	}

	private void initControl() {
		initTitle();
		edit_title = (EditText) findViewById(R.id.edit_title);

		ratingbar1 = (RatingBar) findViewById(R.id.ratingbar1);
		ratingbar2 = (RatingBar) findViewById(R.id.ratingbar2);
		ratingbar3 = (RatingBar) findViewById(R.id.ratingbar3);
		ratingbar4 = (RatingBar) findViewById(R.id.ratingbar4);

		edit_good = (EditText) findViewById(R.id.edit_good);
		img_pic = (ImageView) findViewById(R.id.img_pic);
		img_pic.setOnClickListener(this);

	}

	private void initTitle() {
		View view = findViewById(R.id.inc_hotel_eval);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_submit = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_submit.setText(R.string.title_btn_submit);
		txt_title.setText(R.string.title_txt_eval);
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so the engine no longer posts to a finished screen.
		hotelEngine.removeObserver("hotelEvalPost");
	}

}
