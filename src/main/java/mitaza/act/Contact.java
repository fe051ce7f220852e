/*
 * Lists the saved guests held by the shared HotelEngine, and depending on the type extra either
 * lets the user add, edit and delete them or returns the tapped guest to the caller. Each change
 * goes through an engine call (addGuest, editGuest, delGuest, getGuest), and the reply arrives in
 * the handler registered under "contact", which updates the view. guestList is the engine's list
 * object captured in onCreate and handed to ContactAdapter, so the handler changes that one list
 * in place and refreshes the adapter rather than replacing the list.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;

import mitaza.adapter.ContactAdapter;
import mitaza.control.MBottomBar;
import mitaza.entity.GuestInfo;
import mitaza.functionEngine.HotelEngine;

/**
 * 联系人管理
 * 
 */
public class Contact extends Activity implements View.OnClickListener {
	private Button btn_back, btn_add;
	private TextView txt_title, txt_reservation, txt_showinfo;
	private ListView listview;
	private EditText edit_name, edit_phone;
	private HotelEngine hotelEngine;
	private List<GuestInfo> guestList;
	private GuestInfo guestInfo;
	/**
	 * A value of 1 selects management mode, where a tap edits and a long press deletes. Any other
	 * value, including the default 0 when the extra is missing, makes a tap return the guest to
	 * the caller.
	 */
	private int type = 0;
	private ContactAdapter contactAdapter;
	/**
	 * Position of the row chosen for deletion, kept until the delete reply arrives. A value of -1
	 * means no row has been chosen.
	 */
	private int delPos = -1;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == HotelEngine.MSGWHAT_GET_CONTACT) {
				// A null list falls through to the else branch and only refreshes the adapter.
				if (guestList != null && guestList.size() < 1) {
					txt_reservation.setText("暂时没有联系人信息");
					txt_reservation.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					txt_reservation.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					contactAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == HotelEngine.MSGWHAT_DEL_CONTACT) {
				Toast.makeText(Contact.this, "删除成功", Toast.LENGTH_SHORT).show();
				if (delPos > -1) {
					// Removes the row by its saved position, not by id, then switches between the
					// empty-state text and the list.
					guestList.remove(delPos);
					if (guestList != null && guestList.size() < 1) {
						txt_reservation.setText("暂时没有联系人信息");
						txt_reservation.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					} else {
						txt_reservation.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
					}
				}
				contactAdapter.notifyDataSetChanged();
			} else if (msg.what == HotelEngine.MSGWHAT_EDIT_CONTACT) {
				if (guestInfo != null) {
					Toast.makeText(Contact.this, "修改成功", Toast.LENGTH_SHORT).show();
					// Matches the entry by id and copies its name and phone. If no id matches, the
					// list is left as it is, but the adapter is still refreshed.
					for (int i = 0; i < guestList.size(); i++) {
						if (guestList.get(i).id.equals(guestInfo.id)) {
							guestList.get(i).guestName = guestInfo.guestName;
							guestList.get(i).guestPhone = guestInfo.guestPhone;
							break;
						}
					}
				}
				contactAdapter.notifyDataSetChanged();
			} else if (msg.what == HotelEngine.MSGWHAT_ADD_CONTACT) {
				// The new entry was created here without an id, so the whole list is fetched
				// again, and that reply comes back as MSGWHAT_GET_CONTACT.
				hotelEngine.getGuest(Contact.this, false);
				Toast.makeText(Contact.this, "添加联系人成功", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_more);
		hotelEngine = new HotelEngine(this);
		contactAdapter = new ContactAdapter(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
		}
		// Uses the application-wide engine so guestList is the same object other screens see.
		// initEngine creates a local engine only if this returns null.
		hotelEngine = ((MitazaApplication) getApplication()).getHotelEngine();
		initEngine();
		initControl();
		guestList = hotelEngine.guestList;
		// Requests the list. Rows appear once MSGWHAT_GET_CONTACT reaches the handler.
		hotelEngine.getGuest(this, true);
		initData();
	}

	private void initEngine() {
		if (hotelEngine == null) {
			hotelEngine = new HotelEngine(this);
		}
		hotelEngine.setObserver("contact", handler);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_add) {
			View contactView = LayoutInflater.from(this).inflate(R.layout.layout_contact, null);
			edit_name = (EditText) contactView.findViewById(R.id.edit_name);
			edit_phone = (EditText) contactView.findViewById(R.id.edit_phone);
			txt_showinfo = (TextView) contactView.findViewById(R.id.txt_showinfo);
			new AlertDialog.Builder(this).setTitle("添加常用旅客").setView(contactView).setPositiveButton("添加", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String name = edit_name.getText().toString();
					String phone = edit_phone.getText().toString();
					boolean isHas = false;
					GuestInfo tempGuest;
					// A guest counts as a duplicate only when both name and phone match exactly.
					// For example, the same name with a different phone is accepted.
					for (int i = 0; i < guestList.size(); i++) {
						tempGuest = guestList.get(i);
						if (name.equals(tempGuest.guestName) && phone.equals(tempGuest.guestPhone)) {
							isHas = true;
						}
					}
					try {
						// Setting the Dialog superclass's private mShowing to false makes the
						// dismiss that follows a button click do nothing, so the dialog stays open
						// for corrections. Setting it to true lets the dialog close.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						if (isHas) {
							Toast.makeText(Contact.this, "已存在该联系人", Toast.LENGTH_SHORT).show();
							txt_showinfo.setVisibility(View.GONE);
							field.set(dialog, false);
						} else {
							// Only the name is required. An empty phone is sent as an empty
							// string.
							if (name != null && name.length() >= 1) {
								field.set(dialog, true);
								txt_showinfo.setVisibility(View.GONE);
								GuestInfo info = new GuestInfo();
								info.guestName = name;
								info.guestPhone = edit_phone.getText().toString();
								guestInfo = info;
								hotelEngine.addGuest(info, Contact.this);
							} else {
								Toast.makeText(Contact.this, "姓名不为空", Toast.LENGTH_SHORT).show();
								txt_showinfo.setVisibility(View.GONE);
								field.set(dialog, false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// Restores mShowing to true so Cancel closes the dialog even after a
						// rejected Add left it false.
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).create().show();
		}
	}

	private void initControl() {
		initTitle();
		// The shared special_more layout may contain a bottom bar, which this screen hides.
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setVisibility(View.GONE);
		}
		txt_reservation = (TextView) findViewById(R.id.txt_reservation);
		listview = (ListView) findViewById(R.id.listview);
	}

	private void initTitle() {
		View view = this.findViewById(R.id.inc_special_more);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_add = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_contact);
		btn_add.setText(R.string.title_btn_add);
		btn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	private void initData() {
		// The adapter gets the same list object the handler edits, so notifyDataSetChanged is
		// enough to show changes.
		contactAdapter.setGuestList(guestList);
		listview.setAdapter(contactAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row's position in guestList.
				final GuestInfo info = guestList.get(arg2);
				if (type == 1) {
					View contactView = LayoutInflater.from(Contact.this).inflate(R.layout.layout_contact, null);
					edit_name = (EditText) contactView.findViewById(R.id.edit_name);
					edit_phone = (EditText) contactView.findViewById(R.id.edit_phone);
					txt_showinfo = (TextView) contactView.findViewById(R.id.txt_showinfo);
					edit_name.setText(info.guestName);
					edit_phone.setText(info.guestPhone);
					new AlertDialog.Builder(Contact.this).setTitle("编辑常用旅客").setView(contactView).setPositiveButton("保存", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String name = edit_name.getText().toString();
							String phone = edit_phone.getText().toString();
							boolean isHas = false;
							GuestInfo tempGuest;
							// The row being edited is in the list too, so saving an unchanged name
							// and phone counts as a duplicate and keeps the dialog open.
							for (int i = 0; i < guestList.size(); i++) {
								tempGuest = guestList.get(i);
								if (name.equals(tempGuest.guestName) && phone.equals(tempGuest.guestPhone)) {
									isHas = true;
								}
							}
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								if (isHas) {
									Toast.makeText(Contact.this, "已存在该联系人", Toast.LENGTH_SHORT).show();
									txt_showinfo.setVisibility(View.GONE);
									field.set(dialog, false);
								} else {
									field.set(dialog, true);
									txt_showinfo.setVisibility(View.GONE);
									// The list element itself is changed before editGuest is sent,
									// so the row shows the new values even before the reply
									// arrives.
									info.guestName = name;
									info.guestPhone = edit_phone.getText().toString();
									guestInfo = info;
									hotelEngine.editGuest(info, Contact.this);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).create().show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("guestName", info.guestName);
					intent.putExtra("guestPhone", info.guestPhone);
					// Returns the chosen guest's name and phone to the activity that started this
					// one for a result.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				if (type == 1) {
					final GuestInfo info = guestList.get(arg2);
					// Saved for the handler, which removes this position once the delete reply
					// arrives.
					delPos = arg2;
					new AlertDialog.Builder(Contact.this).setTitle(R.string.app_name).setMessage("是否删除联系人？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hotelEngine.delGuest(info.id, Contact.this);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				}
				// Outside management mode this returns false, leaving the long press unconsumed
				// and showing no dialog.
				return type == 1;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler. Unlike the configuration screen, this one registers only in
		// onCreate and not again in onResume.
		hotelEngine.removeObserver("contact");
	}
}
