/*
 * Shows one of four personal lists, chosen by the "type" extra: refund totals, orders, evaluations
 * or collections. onCreate reads the extras, registers the handler with MyCenterEngine under the
 * key "myCenterList", points the matching list field at the engine's list and requests page 1.
 * initData then builds the matching adapter over that list. Engine replies arrive as handler
 * messages, which toggle the empty-state text, the "more" footer and the paging counters. Clicking
 * the footer requests mNextPage. The observer is removed in onPause and registered again in
 * onResume.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import mitaza.adapter.CollectionAdapter;
import mitaza.adapter.MyEvaluationAdapter;
import mitaza.adapter.OrderAdapter;
import mitaza.control.MBottomBar;
import mitaza.engine.ImageManager;
import mitaza.entity.Collection;
import mitaza.entity.HotelEval;
import mitaza.entity.Orders;
import mitaza.functionEngine.MyCenterEngine;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

/**
 * 我的订单 我的收藏 我的评价 我的返现
 * **/
public class MyCenterList extends Activity implements View.OnClickListener {
	/**
	 * Request code used when opening MyOrderInfo; onActivityResult acts only on replies with this
	 * code.
	 */
	private static final int RESULT = 1;
	private LinearLayout lin_list;
	private ListView listview;
	private Button btn_back;
	private TextView txt_title;
	private Button btn_search;
	/**
	 * Next page number to request. It starts at 1 and goes up by one each time a reply makes the
	 * list longer.
	 */
	private int mNextPage;
	/**
	 * List size after the last reply that made it longer. A reply that leaves the size unchanged
	 * means there are no more pages.
	 */
	private int mResultCount;
	private List<Orders> orderList; // 订单
	private OrderAdapter orderAdapter;
	private List<Collection> collList; // 收藏
	private CollectionAdapter collAdapter;
	private List<HotelEval> evalList; // 评价
	private MyEvaluationAdapter evalAdapter;

	private ImageManager imageManager;

	private View viewFooter;
	private TextView txt_morename;// 更多文字
	private LinearLayout lin_loading;// 加载
	/**
	 * Compared with the MyCenterAct constants; stays -1 when the intent carries no extras.
	 */
	private int type = -1; // 1为订单
	/**
	 * In collection mode, 1 returns the clicked hotel name to the caller and 2 opens HotelHomeAct;
	 * any other value makes item clicks do nothing.
	 */
	private int collType = -1;// 收藏状态 1定制 2查看详情

	private LinearLayout lin_refund;// 返现
	private TextView txt_allrefund;// 总返现
	private TextView txt_available;// 可返现
	private Button btn_refund;// 返现按钮
	private TextView txt_prompt;// 返现提示
	/**
	 * Filled from the engine; the amounts are shown only when both entries are non-null.
	 */
	private String[] refund;// 0总返现 1可返现
	
	private TextView txt_reservation;// 暂未预订等提示

	/**
	 * Row to delete when the delete-collection reply arrives. -1 marks "clear all", set by the
	 * clear button.
	 */
	private int delPos = -1;

	private MyCenterEngine mycenterengine;
	/**
	 * Receives every engine reply once registered through setObserver, and updates the views for
	 * the message code.
	 */
	private Handler handler = new Handler() {
		// 一旦收到消息 就更新UI
		public void handleMessage(Message msg) {
			// 刷新返现
			if (msg.what == MyCenterEngine.INIT_REFUND) {
				// Read again from the engine because the copy taken in onCreate may come before
				// the download finishes. If either entry is null, zeros are shown and the refund
				// button is hidden.
				refund = mycenterengine.refund;
				if (refund != null && refund[0] != null && refund[1] != null) {
					txt_allrefund.setText("总返现:￥" + refund[0]);
					txt_available.setText("可返现:￥" + refund[1]);
					txt_prompt.setVisibility(View.VISIBLE);
					btn_refund.setVisibility(View.VISIBLE);
				} else {
					txt_allrefund.setText("总返现:￥0");
					txt_available.setText("可返现:￥0");
					txt_prompt.setVisibility(View.GONE);
					btn_refund.setVisibility(View.GONE);
				}
			}
			// 刷新订单
			if (msg.what == MyCenterEngine.MSGWHAT_GET_ORDER) {
				txt_morename.setVisibility(View.VISIBLE);
				lin_loading.setVisibility(View.INVISIBLE);
				// Only the order branch re-reads its list from the engine; the evaluation and
				// collection branches use the reference taken in onCreate.
				orderList = mycenterengine.orderList;
				if (orderList != null && orderList.size() >= 1) {
					isShowFooterView();
					txt_reservation.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					// Example: the first reply holds 10 orders, so 0 < 10 sets mResultCount to 10
					// and mNextPage to 2. A "more" reply that still holds 10 removes the footer;
					// one holding 15 sets 15 and page 3.
					if (mResultCount < orderList.size()) {
						mResultCount = orderList.size();
						mNextPage += 1;
					} else if (mResultCount == orderList.size()) {
						// Nothing added since the last request, so the footer is dropped. Only
						// initData adds it back.
						listview.removeFooterView(viewFooter);
					}
					orderAdapter.notifyDataSetChanged();
				} else {
					txt_reservation.setText("暂时还未预订酒店哦~");
					txt_reservation.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
			} else if (msg.what == MyCenterEngine.MSGWHAT_CANCEL_ORDER) { // 取消订单成功
				// Paging is reset and the engine's list is cleared so page 1 reloads from scratch.
				// The reload arrives later as MSGWHAT_GET_ORDER.
				mNextPage = 1;
				mResultCount = 0;
				mycenterengine.orderList.clear();
				Toast.makeText(MyCenterList.this, "取消订单成功", Toast.LENGTH_SHORT)
						.show();
				mycenterengine.getOrders(MyCenterList.this, mNextPage);
			}
			// 刷新评价
			else if (msg.what == MyCenterEngine.MSGWHAT_GET_COMMENT) {
				txt_morename.setVisibility(View.VISIBLE);
				lin_loading.setVisibility(View.INVISIBLE);
				// Unlike the order branch, the adapter is refreshed only when the list grew; an
				// unchanged size just removes the footer.
				if (evalList != null && evalList.size() >= 1) {
					if (mResultCount < evalList.size()) {
						isShowFooterView();
						txt_reservation.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						mResultCount = evalList.size();
						mNextPage += 1;
						evalAdapter.notifyDataSetChanged();
					} else {
						listview.removeFooterView(viewFooter);
					}
				} else {
					txt_reservation.setText("暂无酒店评价");
					txt_reservation.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
			}// 删除收藏
			else if (msg.what == MyCenterEngine.MSGWHAT_DEL_COLLECTION) {
				Toast.makeText(MyCenterList.this, "已取消收藏",
						Toast.LENGTH_SHORT).show();
				// A row position from a long press removes that one item by index; -1 from the
				// clear button empties the whole list.
				if (delPos > -1) {
					collList.remove(delPos);
					if (collList != null && collList.size() < 1) {
						txt_reservation.setText("暂时还未收藏酒店哦~");
						txt_reservation.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					} else {
						txt_reservation.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
					}
				} else if (delPos == -1) {
					collList.clear();
					txt_reservation.setText("暂时还未收藏酒店哦~");
					txt_reservation.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
				collAdapter.notifyDataSetChanged();
			} else if (msg.what == MyCenterEngine.MSGWHAT_GET_COLLECTION) { // 刷新收藏
				txt_morename.setVisibility(View.VISIBLE);
				lin_loading.setVisibility(View.INVISIBLE);
				if (collList != null && collList.size() >= 1) {
					// Same paging rule as the evaluation branch: growth advances the page, no
					// growth removes the footer.
					if (mResultCount < collList.size()) {
						isShowFooterView();
						txt_reservation.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						mResultCount = collList.size();
						mNextPage += 1;
						collAdapter.notifyDataSetChanged();
					} else {
						listview.removeFooterView(viewFooter);
					}
				} else {
					txt_reservation.setText("暂时还未收藏酒店哦~");
					txt_reservation.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_list);
		// Paging starts at page 1 with nothing counted yet.
		mNextPage = 1;
		mResultCount = 0;
		imageManager = new ImageManager(this);
		mycenterengine = new MyCenterEngine(this);
		// Bundle.getInt returns 0 for a key that is absent.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
			collType = bundle.getInt("collType");
		}
		// The observer is registered before any request is sent, so replies can reach the handler.
		initEngine();
		// Must run after type is read, because initTitle shows the clear button only in collection
		// mode.
		initControl();
		// Each branch takes the engine's list before sending the request, so initData can hand the
		// same list to the adapter.
		if (type == MyCenterAct.MY_REFUND) { // 我的返现
			mycenterengine.downloadRefund();
			refund = mycenterengine.refund;
		} else if (type == MyCenterAct.MY_ORDER) { // 我的订单
			orderList = mycenterengine.orderList;
			mycenterengine.getOrders(this, mNextPage);
		} else if (type == MyCenterAct.MY_EVAL) { // 我的评价
			evalList = mycenterengine.evalList;
			mycenterengine.getCommentList(this, mNextPage);
		} else if (type == MyCenterAct.MY_COLLECTION) { // 我的收藏
			collList = mycenterengine.collList;
			mycenterengine.getCollection(this, mNextPage);
		}
		initData();
	}

	/**
	 * Registering under the same key each time pairs with removeObserver in onPause and onDestroy.
	 */
	private void initEngine() {
		if (mycenterengine == null) {
			mycenterengine = new MyCenterEngine(this);
		}
		mycenterengine.setObserver("myCenterList", handler);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen. The refund button builds a URL from the username and sid, passes
		// it through UiUtils.buildRedirectUrl and opens it with ACTION_VIEW.
		if (v == btn_back) {
			finish();
		} else if (v == btn_refund) {// 返现
			String username = ((MitazaApplication) getApplication())
					.getUserInfo().username;
			String url = SResources.LINK_REFUND_TO_WAP + "?" + "username="
					+ username + "&" + "sid=" + SResources.X_Sid;
			url = UiUtils.buildRedirectUrl(url);
			// 利用Intent打开其他网站
			Intent myIntent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			startActivity(myIntent);
		} else if (v == viewFooter) { // 更多点击
			txt_morename.setVisibility(View.INVISIBLE);
			lin_loading.setVisibility(View.VISIBLE);
			if (type == MyCenterAct.MY_ORDER && orderList.size() > 0) {
				mycenterengine.getOrders(this, mNextPage);
			} else if (type == MyCenterAct.MY_EVAL && evalList.size() > 0) {
				mycenterengine.getCommentList(this, mNextPage);
			} else if (type == MyCenterAct.MY_COLLECTION && collList.size() > 0) {
				mycenterengine.getCollection(this, mNextPage);
			}
		} else if (v == btn_search) { // 清空收藏
			// -1 tells the delete handler to clear the whole list; "-1" is also the id passed to
			// the engine.
			delPos = -1;
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("是否取消全部收藏的酒店")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							mycenterengine.delCollection("-1", null);
						}
					}).setNegativeButton("取消", null).create().show();
		}
	}

	/**
	 * Registers the handler again, since onPause removed it.
	 */
	protected void onResume() {
		super.onResume();
		initEngine();
	}

	/**
	 * Inflates the "more" footer with no parent; its clicks and the refund button's clicks go to
	 * onClick.
	 */
	private void initControl() {
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(MBottomBar.MYCENTER, true);
		}
		lin_list = (LinearLayout) findViewById(R.id.lin_list);
		listview = (ListView) findViewById(R.id.listview);
		txt_reservation = (TextView) findViewById(R.id.txt_reservation);

		lin_refund = (LinearLayout) findViewById(R.id.lin_refund);
		txt_allrefund = (TextView) findViewById(R.id.txt_allrefund);
		txt_available = (TextView) findViewById(R.id.txt_available);
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);
		btn_refund = (Button) findViewById(R.id.btn_refund);

		viewFooter = getLayoutInflater().inflate(R.layout.item_footer_getmore,
				null);
		txt_morename = (TextView) viewFooter.findViewById(R.id.txt_morename);
		lin_loading = (LinearLayout) viewFooter.findViewById(R.id.lin_loading);
		viewFooter.setOnClickListener(this);
		btn_refund.setOnClickListener(this);
	}

	/**
	 * Reads type, so it runs only after onCreate has set it.
	 */
	private void initTitle() {
		View view = findViewById(R.id.inc_order_form);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_search = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_orderform);
		if (type == MyCenterAct.MY_COLLECTION) {
			btn_search.setText(R.string.title_btn_clear);
		} else {
			btn_search.setVisibility(View.INVISIBLE);
		}
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	/**
	 * Refund mode hides the list area and shows the amounts. The other modes set the footer's
	 * visibility and add it before setAdapter, which older Android versions require.
	 */
	private void initData() {
		if (type == MyCenterAct.MY_REFUND) { // 我的返现
			txt_title.setText("我的返现");
			lin_list.setVisibility(View.GONE);
			lin_refund.setVisibility(View.VISIBLE);
			if (refund != null && refund.length == 2 && refund[0] != null
					&& refund[1] != null) {
				txt_allrefund.setText("总返现:￥" + refund[0]);
				txt_available.setText("可返现:￥" + refund[1]);
				txt_prompt.setVisibility(View.VISIBLE);
				btn_refund.setVisibility(View.VISIBLE);
			} else {
				txt_allrefund.setText("总返现:￥0");
				txt_available.setText("可返现:￥0");
				txt_prompt.setVisibility(View.GONE);
				btn_refund.setVisibility(View.GONE);
			}
		} else {
			lin_list.setVisibility(View.VISIBLE);
			lin_refund.setVisibility(View.GONE);
			isShowFooterView();
			listview.addFooterView(viewFooter);
			if (type == MyCenterAct.MY_ORDER) { // 我的订单
				txt_title.setText("我的订单");
				orderAdapter = new OrderAdapter(this);
				orderAdapter.setOrderList(orderList);
				if (orderList != null && orderList.size() > 0) {
					listview.setVisibility(View.VISIBLE);
				}
				txt_morename.setText("更多订单");
				listview.setAdapter(orderAdapter);
			} else if (type == MyCenterAct.MY_EVAL) { // 我的评价
				txt_title.setText("我的评价");
				evalAdapter = new MyEvaluationAdapter(this);
				evalAdapter.setImageManager(imageManager);
				evalAdapter.setEvalList(evalList);
				if (evalList != null && evalList.size() > 0) {
					listview.setVisibility(View.VISIBLE);
				}
				txt_morename.setText("更多评价");
				// ColorDrawable(0) is fully transparent, so evaluation rows show no press
				// highlight.
				listview.setSelector(new ColorDrawable(0));
				listview.setAdapter(evalAdapter);
			} else if (type == MyCenterAct.MY_COLLECTION) { // 我的收藏
				txt_title.setText("我的收藏");
				collAdapter = new CollectionAdapter(this);
				collAdapter.setCollList(collList);
				if (collList != null && collList.size() > 0) {
					listview.setVisibility(View.VISIBLE);
				}
				txt_morename.setText("更多收藏");
				listview.setAdapter(collAdapter);
			}
			// arg2 is used directly as an index into the current data list.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (type == MyCenterAct.MY_ORDER) { // 我的订单
						// Opened for a result so onActivityResult can copy back a changed order
						// state.
						Orders order = orderList.get(arg2);
						Intent intent = new Intent();
						intent.setClass(MyCenterList.this, MyOrderInfo.class);
						intent.putExtra("order", order);
						startActivityForResult(intent, RESULT);
					} else if (type == MyCenterAct.MY_COLLECTION) { // 我的收藏

						Collection coll = collList.get(arg2);
						String hotelName = coll.hotelName;
						// 1 returns the hotel name to the caller and closes this screen; 2 opens
						// the hotel page with currentTab 2.
						if (collType == 1) {
							// 返回给上一个页面酒店名称
							Intent intent = new Intent();
							intent.putExtra("hotelName", hotelName);
							setResult(RESULT_OK, intent);
							finish();
						} else if (collType == 2) {
							Intent intent = new Intent();
							intent.setClass(MyCenterList.this,
									HotelHomeAct.class);
							intent.putExtra("myHotelName", hotelName);
							intent.putExtra("currentTab", 2);
							startActivity(intent);
						}
					}
				}
			});
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Long press is handled only for collections; returning false in other modes
					// leaves the event unconsumed.
					if (type == MyCenterAct.MY_COLLECTION) {
						// Stored before the dialog opens so the delete reply can remove the right
						// row.
						delPos = arg2;
						final Collection coll = collList.get(arg2);
						new AlertDialog.Builder(MyCenterList.this)
								.setTitle("提示")
								.setMessage("是否取消收藏该酒店")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												String favorId = coll.favorId;
												mycenterengine
														.delCollection(favorId,
																null);
											}
										}).setNegativeButton("取消", null).create()
								.show();
						// 已处理长按，避免再触发条目点击
						return true;
					}
					return false;
				}
			});
		}
	}

	// 判断是否显示底部
	private void isShowFooterView() {
		// The footer is visible only when the current list holds at least 10 items. For example, 9
		// orders hide it and 10 show it.
		boolean isShow = false;
		if (type == MyCenterAct.MY_ORDER) { // 订单
			if (orderList != null && orderList.size() >= 10) {
				isShow = true;
			}
		} else if (type == MyCenterAct.MY_EVAL) {// 评价
			if (evalList != null && evalList.size() >= 10) {
				isShow = true;
			}
		} else if (type == MyCenterAct.MY_COLLECTION) {// 收藏
			if (collList != null && collList.size() >= 10) {
				isShow = true;
			}
		}
		if (isShow) {
			viewFooter.setVisibility(View.VISIBLE);
		} else {
			viewFooter.setVisibility(View.GONE);
		}
	}

	// 刷新ListView UI
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on orders opened with RESULT that came back with RESULT_OK.
		if (requestCode == RESULT && resultCode == RESULT_OK && type == MyCenterAct.MY_ORDER) {

			Bundle bundle = data.getExtras();
			Orders order = bundle.getParcelable("order");
			if (orderList != null && orderList.size() > 0) {
				for (int i = 0; i < orderList.size(); i++) {
					// Matches by orderId, copies only orderState and stops at the first match.
					if (order.orderId.equals(orderList.get(i).orderId)) {
						orderList.get(i).orderState = order.orderState;
						break;
					}
				}
				orderAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Frees cached bitmaps and unregisters, so replies are not routed here while the screen is
	 * paused.
	 */
	protected void onPause() {
		super.onPause();
		imageManager.clearBitmap();
		mycenterengine.removeObserver("myCenterList");
	}

	/**
	 * Repeats the unregister and bitmap clearing from onPause when the activity is destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mycenterengine.removeObserver("myCenterList");
		imageManager.clearBitmap();
	}
}
