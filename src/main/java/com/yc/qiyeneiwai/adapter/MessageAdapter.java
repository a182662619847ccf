/*
 * Binds one Hyphenate conversation to the chat screen's ListView, drawing each message as a row. A
 * main-thread Handler owns the `messages` snapshot. `refreshList` rebuilds it from the
 * conversation, and the public refresh methods only queue work for it. `getItemViewType` and
 * `createViewByMessage` sort each message by body type, send or receive direction, and a set of
 * boolean attributes. `getView` builds or reuses a ViewHolder, sends read receipts and applies
 * multi-select. It then hands off to a per-type handler, and finally sets the timestamp and the
 * tap action for resending. Send progress shows through a progress bar and a failed-status icon,
 * fed by SDK callbacks or by 500 ms polling timers. The fields `isMult`, `isFriend` and `mFlags`
 * change how every row behaves.
 */
package com.yc.qiyeneiwai.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.chat.EMMessage.Status;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.hyphenate.util.ImageUtils;
import com.hyphenate.util.TextFormater;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.ChatRecordActivity;
import com.yc.qiyeneiwai.activity.ShowBigTxtActivity;
import com.yc.qiyeneiwai.activity.ShowImageListActivity;
import com.yc.qiyeneiwai.activity.ShowMapActivity;
import com.yc.qiyeneiwai.activity.ShowNormalFileActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.VideoViewActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.helper.ExitDialogHelper;
import com.yc.qiyeneiwai.helper.GroupDbHelper;
import com.yc.qiyeneiwai.helper.LoadVideoImageTask;
import com.yc.qiyeneiwai.helper.MsgDataHelper;
import com.yc.qiyeneiwai.helper.MsgFunctionHelper;
import com.yc.qiyeneiwai.helper.MsgViewHelper;
import com.yc.qiyeneiwai.helper.OnDoubleClickListener;
import com.yc.qiyeneiwai.helper.ResendMsgHelper;
import com.yc.qiyeneiwai.helper.UiHelper;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.helper.VoicePlayClickListener;
import com.yc.qiyeneiwai.util.DisplayUtil;
import com.yc.qiyeneiwai.util.EaseImageCache;
import com.yc.qiyeneiwai.util.EaseImageUtils;
import com.yc.qiyeneiwai.util.FileUtils;
import com.yc.qiyeneiwai.util.ImageCache;
import com.yc.qiyeneiwai.util.LogUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.SmileUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话内容列表Adapter
 *
 */
public class MessageAdapter extends BaseAdapter {
	
	/**
	 * `what` codes for the adapter's Handler. REFRESH_LIST and NOTIFY_DATA are coalesced by
	 * `refresh` and `notifyData`. SELECT_LAST, SEEK_TO and REFRESH_TO are always queued right
	 * behind a REFRESH_LIST, so they run against the rebuilt array.
	 */
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;
	private static final int HANDLER_MESSAGE_REFRESH_TO = 23;
	private static final int HANDLER_NOTIFY_DATA = 24;
	private static final int HANDLER_REFRESH_IMAGE = 25;

	/**
	 * Row view types returned by `getItemViewType`. ListView needs each value to lie in 0 to
	 * `getViewTypeCount() - 1`. These constants run 0..22 and `getViewTypeCount` returns 23, so a
	 * new type needs both a new constant and a larger count.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	private static final int MESSAGE_TYPE_RECV_FILE = 11;
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
	private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 14;
	private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 15;
	private static final int MESSAGE_TYPE_SENT_CARD = 16;
	private static final int MESSAGE_TYPE_RECV_CARD = 17;
	private static final int MESSAGE_TYPE_ADMIN = 18;
	private static final int MESSAGE_TYPE_NOTICE_RECEIVE = 19;
	private static final int MESSAGE_TYPE_NOTICE_SEND = 20;
	private static final int MESSAGE_SEND_CHAT_RECORD = 21;
	private static final int MESSAGE_RECEIVE_CHAT_RECORD = 22;

	/**
	 * Conversation id given to the constructor. It is used to fetch the conversation, to start
	 * voice playback, and as the `friend_id` when the add-friend dialog opens a profile.
	 */
	private String username;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor's context cast to ChatActivity, so building the adapter with any other
	 * context throws ClassCastException. It supplies the ListView, `runOnUiThread`, `playMsgId`
	 * and the activity used to start other screens.
	 */
	private ChatActivity activity;

	private EMConversation conversation;
	/**
	 * Snapshot of the conversation's loaded messages, with null entries dropped. Only
	 * `refreshList` on the Handler replaces it. It stays null until the first refresh, and
	 * `getCount` reports 0 until then.
	 */
	private EMMessage[] messages = null;
	private String uid;
	/**
	 * Polling timers for images, files and videos that are still being sent, keyed by message id.
	 * A key that is present stops a second timer for the same message. The shown code cancels
	 * timers but never removes their keys, so each message id gets at most one polling timer for
	 * the adapter's whole life.
	 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	/**
	 * Layout mode. When it equals "1", plain text rows use the comment layouts, and sent rows show
	 * the local nickname instead of status and timestamp. Null or empty gives the normal chat
	 * rows.
	 */
	private String mFlags;
	/**
	 * Set through `setMenuOnLongClickListener`. Every long-click handler calls it whenever
	 * multi-select is off, so it must be set before the user can long-press a row.
	 */
	private MenuOnLongClickListener menuOnLongClickListener;
	/**
	 * When false, nothing is sent. `sendMsgInBackground`, `sendPictureMessage` and the image
	 * handler mark rows failed, and in single chat a tap on the failed icon opens the add-friend
	 * dialog instead of resending.
	 */
	private boolean isFriend;
	/**
	 * Multi-select mode. While true, taps on rows, avatars, images, files, maps and the status
	 * icon call `MsgFunctionHelper.setMultSendAction` instead of opening anything, and long-press
	 * menus are suppressed.
	 */
	private boolean isMult = false;
	
	public MessageAdapter(Context context, String username, String mFlags,boolean isFriend) {
		this.username = username;
		this.context = context;
		this.mFlags = mFlags;
		inflater = LayoutInflater.from(context);
		activity = (ChatActivity) context;
		// The conversation is fetched once here. Every later refresh reads from this same object,
		// so a refresh issued before the SDK has the conversation cannot pick it up.
		conversation = EMClient.getInstance().chatManager().getConversation(username);
		// The current user id, cached at construction. Several methods read "USER_ID" from SPUtil
		// again, or shadow this field with a local, instead of using it.
		uid = SPUtil.getString(context, "USER_ID", "");
		this.isFriend = isFriend;
	}
	
	/**
	 * Returns the adapter's own array, not a copy. A later refresh replaces the field rather than
	 * changing this array, so callers that keep it see an outdated list.
	 */
	public EMMessage[] getMessages(){
		return messages;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	/**
	 * Coalesces refreshes. If a REFRESH_LIST is already waiting in the queue, the call returns, so
	 * a burst of calls produces one rebuild. The synchronized block keeps the check and the send
	 * together when callers come from different threads.
	 */
	public void refresh() {
		synchronized (this) {
			if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
				return;
			}
			Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
			handler.sendMessage(msg);
		}
	}
	/**
	 * The same coalescing as `refresh`, but it only redraws with the current `messages` array. Use
	 * it when message contents or flags changed but the message list did not.
	 */
	public void notifyData() {
		if (handler.hasMessages(HANDLER_NOTIFY_DATA)) {
			return;
		}
		Message msg = handler.obtainMessage(HANDLER_NOTIFY_DATA);
		handler.sendMessage(msg);
	}

	/**
	 * Queues a rebuild, then a scroll to the last row. The Handler runs messages in order, so the
	 * scroll sees the new array. Unlike `refresh`, this does not skip when a rebuild is already
	 * queued.
	 */
	public void refreshSelectLast() {
		synchronized (this) {
			handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
			handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
		}
	}

	/**
	 * `clearAllMessages` empties the stored conversation. The immediate redraw still uses the old
	 * snapshot, and the queued refresh then rebuilds `messages` as an empty array. Nothing happens
	 * when the conversation is null.
	 */
	public void clearAllMessage() {
		if (conversation != null) {
			conversation.clearAllMessages();
			notifyDataSetChanged();
			refresh();
		}
	}

	/**
	 * `position` rides in `arg1`. It is applied with `setSelection` 50 ms after the rebuild, so it
	 * must be a valid row index in the rebuilt list.
	 */
	public void refreshSeekTo(int position) {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * Scrolls to the row whose message id equals `id` after a rebuild. If no message in the new
	 * array has that id, the list is rebuilt but not scrolled.
	 */
	public void refreshMsgIdTo(String id) {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_TO);
		msg.obj = id;
		handler.sendMessage(msg);
	}

	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the adapter, which
	 * is the activity's UI thread. All array swaps and `notifyDataSetChanged` calls below
	 * therefore run on that thread.
	 */
	Handler handler = new Handler() {
		// Copies the conversation's loaded messages into a new array, skipping nulls, and marks
		// the whole conversation read. Each rebuild clears the unread count, even for messages the
		// user never scrolled to.
		private void refreshList() {
			List<EMMessage> emall = conversation.getAllMessages();
			// Nulls are removed through the iterator so the list can be changed while it is
			// walked. A plain for-each loop calling `list.remove` would throw
			// ConcurrentModificationException.
			for (Iterator<EMMessage> it = emall.iterator(); it.hasNext();) {
				if (it.next() == null) {
					it.remove();
				}
			}
			messages = emall.toArray(new EMMessage[emall.size()]);
			conversation.markAllMessagesAsRead();
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HANDLER_MESSAGE_REFRESH_LIST:
				refreshList();
				break;
			case HANDLER_MESSAGE_SELECT_LAST:
				// `messages` is not null here because `refreshSelectLast` always queues a rebuild
				// ahead of this message. With 0 messages nothing is posted.
				if (activity instanceof ChatActivity) {
					final ListView listView = activity.getListView();
					if (messages.length > 0) {
						// The 50 ms post lets the ListView handle the data change from the
						// preceding rebuild before `setSelection` runs. `requestFocusFromTouch`
						// puts the list in touch mode so the selection jumps without a highlight.
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.requestFocusFromTouch();
								listView.setSelection(messages.length - 1);
							}
						}, 50);
					}
				}
				break;
			case HANDLER_MESSAGE_SEEK_TO:
				int position = message.arg1;
				if (activity instanceof ChatActivity) {
					final ListView listView = activity.getListView();
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.requestFocusFromTouch();
							listView.setSelection(position);
						}
					}, 50);
				}
				break;
			case HANDLER_MESSAGE_REFRESH_TO:
				// Scans every row for the id. `pos` is a field because the posted Runnable reads
				// it when it runs, not when it is posted. Example: id found at index 12 of 40
				// gives `pos` 12, and `setSelection(12)` 50 ms later. A miss leaves `pos` at 0 and
				// posts nothing.
				final String msgId = (String) message.obj;
				if (activity instanceof ChatActivity) {
					final ListView listView = activity.getListView();
					pos = 0;
					if (messages != null && messages.length > 0) {
						for (int i = 0; i < messages.length; i++) {
							if (msgId.equals(messages[i].getMsgId())) {
								pos = i;
								listView.postDelayed(new Runnable() {
									@Override
									public void run() {
										listView.requestFocusFromTouch();
										listView.setSelection(pos);
									}
								}, 50);
							}
						}
					}
				}
				break;
			case HANDLER_NOTIFY_DATA:
				notifyDataSetChanged();
				break;
			// Does the same full rebuild as REFRESH_LIST, but without the coalescing check in
			// `refresh`.
			case HANDLER_REFRESH_IMAGE:
				refreshList();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Target row for the REFRESH_TO case. It is written while scanning and read later by the
	 * Runnables posted there.
	 */
	private int pos;

	/**
	 * 获取item类型数
	 */
	@Override
	public int getViewTypeCount() {
		// Must exceed every value `getItemViewType` returns. The constants reach 22, so 23 is the
		// minimum. The -1 returned for unknown messages is ListView's ignore type, so those rows
		// are never recycled.
		return 23;
	}

	@Override
	public EMMessage getItem(int position) {
		// Guards the upper bound and a null array only. A negative position would still throw
		// ArrayIndexOutOfBoundsException.
		if (messages == null || position >= messages.length) {
			return null;
		}
		return messages == null ? null : messages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取item类型
	 */
	@Override
	public int getItemViewType(int position) {
		// For text messages the attribute checks run in a fixed order, and the first true flag
		// decides. Example: a received TXT with both `is_card` and `em_chat_record` becomes
		// RECV_CARD (17), not a chat record. A sent `isRequestFriend` becomes ADMIN (18), while a
		// received one becomes RECV_TXT (0). Other body types, such as CMD, return -1.
		EMMessage message = getItem(position);
		if (message == null) {
			return -1;
		}
		if (message.getType() == EMMessage.Type.TXT) {
			if (message.getBooleanAttribute("is_voice_call",false)) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
			} else if (message.getBooleanAttribute("is_video_call",false)) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
			}else if (message.getBooleanAttribute("is_card",false)) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_CARD : MESSAGE_TYPE_SENT_CARD;
			}else if (message.getBooleanAttribute("isRequestFriend",false)) {
				return message.direct() == EMMessage.Direct.SEND ? MESSAGE_TYPE_ADMIN : MESSAGE_TYPE_RECV_TXT;
			}else if (message.getBooleanAttribute("delteGroupMember",false)) {
				return MESSAGE_TYPE_ADMIN;
			}else if (message.getBooleanAttribute("isGroupName",false)) {
				return MESSAGE_TYPE_ADMIN;
			}else if (message.getBooleanAttribute("creatGroup",false)) {
				return MESSAGE_TYPE_ADMIN;
			}else if (message.getBooleanAttribute("IS_REVOKE_MSG",false)) {
				return MESSAGE_TYPE_ADMIN;
			}else if (message.getBooleanAttribute("em_recall",false)) {
				return MESSAGE_TYPE_ADMIN;
			}else if (message.getBooleanAttribute("isGroupDesc",false)) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_NOTICE_RECEIVE : MESSAGE_TYPE_NOTICE_SEND;
			}else if (message.getBooleanAttribute("em_chat_record",false)) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_RECEIVE_CHAT_RECORD : MESSAGE_SEND_CHAT_RECORD;
			}
			return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		}
		if (message.getType() == EMMessage.Type.IMAGE) {
			return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;

		}
		if (message.getType() == EMMessage.Type.LOCATION) {
			return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
		}
		if (message.getType() == EMMessage.Type.VOICE) {
			return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;

		}
		if (message.getType() == EMMessage.Type.VIDEO) {
			return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
		}
		if (message.getType() == EMMessage.Type.FILE) {
			return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
		}
		return -1;// invalid
	}

	/**
	 * 根据view的类型(左、右等)，获取View
	 */
	private View createViewByMessage(EMMessage message) {
		// Inflates the layout matching `getItemViewType`'s choice. Because the parent is null, the
		// root's layout_* attributes are not applied. Call messages (`is_voice_call` /
		// `is_video_call`) have no branch here and fall through to the text layouts. `em_recall`
		// and `IS_REVOKE_MSG` are tested in the opposite order from `getItemViewType`, but both
		// give `row_admin`.
		switch (message.getType()) {
		case LOCATION:
			return message.direct() == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_location, null) : inflater.inflate(
					R.layout.row_sent_location, null);
		case IMAGE:
			return message.direct() == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_picture, null) : inflater.inflate(
					R.layout.row_sent_picture, null);

		case VOICE:
			return message.direct() == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_voice, null) : inflater.inflate(
					R.layout.row_sent_voice, null);
		case VIDEO:
			return message.direct() == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_video, null) : inflater.inflate(
					R.layout.row_sent_video, null);
		case FILE:
			return message.direct() == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_file, null) : inflater
					.inflate(R.layout.row_sent_file, null);
		default:
			if (message.getBooleanAttribute("is_card", false)) {
				return message.direct() == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_card, null) : inflater.inflate(
						R.layout.row_sent_card, null);
			} else if (message.getBooleanAttribute("isRequestFriend", false)) {
				return message.direct() == EMMessage.Direct.RECEIVE ? inflater
						.inflate(R.layout.row_received_message, null) : inflater
						.inflate(R.layout.row_admin, null);
			} else if (message.getBooleanAttribute("delteGroupMember", false)) {
				return inflater.inflate(R.layout.row_admin, null);
			} else if (message.getBooleanAttribute("em_recall", false)) {
				return inflater.inflate(R.layout.row_admin, null);
			} else if (message.getBooleanAttribute("IS_REVOKE_MSG", false)) {
				return inflater.inflate(R.layout.row_admin, null);
			} else if (message.getBooleanAttribute("isGroupName", false)) {
				return inflater.inflate(R.layout.row_admin, null);
			}else if (message.getBooleanAttribute("creatGroup", false)) {
				return inflater.inflate(R.layout.row_admin, null);
			}else if (message.getBooleanAttribute("isGroupDesc", false)) {
				if(message.direct() == EMMessage.Direct.RECEIVE){
					return inflater.inflate(R.layout.msg_notice_receive, null);
				}else{
					return inflater.inflate(R.layout.msg_notice_send, null);
				}
			}else if (message.getBooleanAttribute("em_chat_record", false)) {
				return  message.direct() == EMMessage.Direct.RECEIVE ? inflater.inflate(
						R.layout.row_received_chat_record, null) : inflater.inflate(R.layout.row_sent_chat_record, null);
			} else {
				// Plain text rows. With `mFlags` "1" they use the comment layouts, and with any
				// other value or an empty one they use the normal bubbles. The same split is
				// repeated for the sent side below.
				if (message.direct() == EMMessage.Direct.RECEIVE) {
					if(TextUtils.isEmpty(mFlags)){
						return inflater.inflate(R.layout.row_received_message, null);
					}else{
						return mFlags.equals("1")?inflater.inflate(R.layout.item_living_comment, null):inflater.inflate(R.layout.row_received_message, null);
					}

				} else {
					if(TextUtils.isEmpty(mFlags)){
						return inflater.inflate(R.layout.row_sent_message, null);
					}else{
						return mFlags.equals("1")?inflater.inflate(R.layout.item_living_comments, null):inflater.inflate(R.layout.row_sent_message, null);
					}
				}
			}
		}
	}

	/**
	 * 获取view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// `getCount` is 0 while `messages` is null, so the ListView should not call this then. The
		// null return only covers a direct call.
		if (messages == null) {
			return null;
		}
        // Any exception while binding a row is printed and ends the bind. The fallback at the end
        // returns the recycled view or an empty View, so one malformed message cannot crash the
        // list.
        try {
		     // 获取message
        	EMMessage message = messages[position];
            EMMessage.ChatType chatType = message.getChatType();
			ViewHolder holder;
			View view = null;
        	// A new row gets a layout from `createViewByMessage` and a ViewHolder filled by body
        	// type. Fields that the layout lacks stay null. Recycled rows reuse the tag, which
        	// relies on ListView only passing in convertViews of the same item view type.
        	if (convertView == null) {
                holder = new ViewHolder();
                view = createViewByMessage(message);
                if (message.getType() == EMMessage.Type.IMAGE) {
                    // Each block of lookups sits in its own try. `findViewById` returns null for
                    // an id the layout lacks, and only a failed cast is caught, which leaves the
                    // rest of that block's fields unset.
                    try {
                        holder.iv = ((ImageView) view	.findViewById(R.id.iv_sendPicture));
                        holder.lea_main = ((LinearLayout) view.findViewById(R.id.lea_main));
						holder.iv_avatar = (CircularImage) view.findViewById(R.id.iv_userhead);
                        holder.pb = (ProgressBar) view.findViewById(R.id.progressBar);
                        holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
						holder.nikename =  (TextView) view.findViewById(R.id.nikename);
						holder.lea_check = (LinearLayout) view.findViewById(R.id.lea_check);
						holder.img_select = (ImageView) view.findViewById(R.id.img_select);
						holder.img_unselect = (ImageView) view.findViewById(R.id.img_unselect);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.getType() == EMMessage.Type.TXT) {
                    try {
						holder.lea_main = ((LinearLayout) view.findViewById(R.id.lea_main));
						holder.tv_recieve = (TextView) view.findViewById(R.id.tv_recieve);
						holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
						holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
						holder.iv_avatar = (CircularImage) view.findViewById(R.id.iv_userhead);
						holder.lea_check = (LinearLayout) view.findViewById(R.id.lea_check);
						holder.img_select = (ImageView) view.findViewById(R.id.img_select);
						holder.img_unselect = (ImageView) view.findViewById(R.id.img_unselect);

						// Default lookups for text rows. The attribute branches below then repoint
						// `tv` or the card fields at the ids used by the card, admin and
						// chat-record layouts, matching the order in `createViewByMessage`.
						holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
						holder.tv_send_name = (TextView) view.findViewById(R.id.tv_send_name);
						holder.iv_card_send_avatar = (ImageView) view.findViewById(R.id.iv_card_avatar);
						holder.tv_card_send_name = (TextView) view.findViewById(R.id.tv_send_name);
						holder.nikename =  (TextView) view.findViewById(R.id.nikename);
                        if(message.getBooleanAttribute("is_card",false)){
                            holder.iv_card_send_avatar = (ImageView) view.findViewById(R.id.imageView_header);
                            holder.tv_card_send_name = (TextView) view.findViewById(R.id.textView_name);
                        }else if(message.getBooleanAttribute("em_recall",false)){
                            holder.tv = (TextView) view.findViewById(R.id.textView);
                        }else if(message.getBooleanAttribute("isRequestFriend",false)){
                            if(message.direct() == EMMessage.Direct.SEND){
                                holder.tv = (TextView) view.findViewById(R.id.textView);
                            }
                        }else if(message.getBooleanAttribute("IS_REVOKE_MSG",false)){
                            holder.tv = (TextView) view.findViewById(R.id.textView);
                        }else if(message.getBooleanAttribute("isGroupName",false)){
                            holder.tv = (TextView) view.findViewById(R.id.textView);
                        }else if(message.getBooleanAttribute("delteGroupMember",false)){
                            holder.tv = (TextView) view.findViewById(R.id.textView);
                        }else if(message.getBooleanAttribute("creatGroup",false)){
                            holder.tv = (TextView) view.findViewById(R.id.textView);
                        }else if (message.getBooleanAttribute("em_chat_record", false)) {
                            holder.tv_msg_record = (TextView) view.findViewById(R.id.tv_msg_record);
							holder.tv_card_send_name = (TextView) view.findViewById(R.id.textView_name);
                        }

                    } catch (Exception e) {
                    }
                } else if (message.getType() == EMMessage.Type.VOICE) {
                    try {
						holder.lea_main = ((LinearLayout) view.findViewById(R.id.lea_main));
                        holder.iv = ((ImageView) view.findViewById(R.id.iv_voice));
                        holder.view_unread = view.findViewById(R.id.view_unread);
						holder.iv_avatar = (CircularImage) view.findViewById(R.id.iv_userhead);
                        holder.tv = (TextView) view.findViewById(R.id.tv_length);
                        holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                        holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
						holder.nikename =  (TextView) view.findViewById(R.id.nikename);
						holder.lea_check = (LinearLayout) view.findViewById(R.id.lea_check);
						holder.img_select = (ImageView) view.findViewById(R.id.img_select);
						holder.img_unselect = (ImageView) view.findViewById(R.id.img_unselect);
                    } catch (Exception e) {
                    }

                } else if (message.getType() == EMMessage.Type.LOCATION) {
                    try {
						holder.lea_main = ((LinearLayout) view.findViewById(R.id.lea_main));
						holder.iv_avatar = (CircularImage) view.findViewById(R.id.iv_userhead);
                        holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                        holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
						holder.nikename =  (TextView) view.findViewById(R.id.nikename);
						holder.lea_check = (LinearLayout) view.findViewById(R.id.lea_check);
						holder.img_select = (ImageView) view.findViewById(R.id.img_select);
						holder.img_unselect = (ImageView) view.findViewById(R.id.img_unselect);
                    } catch (Exception e) {
                    }
                    // 视频
                } else if (message.getType() == EMMessage.Type.VIDEO) {
                    try {
						holder.lea_main = ((LinearLayout) view.findViewById(R.id.lea_main));
                        holder.iv = (ImageView) view.findViewById(R.id.chatting_content_iv);
						holder.iv_avatar = (CircularImage) view.findViewById(R.id.iv_userhead);
                        holder.pb = (ProgressBar) view.findViewById(R.id.progressBar);
                        holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
						holder.playBtn = (ImageView) view.findViewById(R.id.chatting_status_btn);
						holder.nikename =  (TextView) view.findViewById(R.id.nikename);
						holder.lea_check = (LinearLayout) view.findViewById(R.id.lea_check);
						holder.img_select = (ImageView) view.findViewById(R.id.img_select);
						holder.img_unselect = (ImageView) view.findViewById(R.id.img_unselect);
                    } catch (Exception e) {
                    }

                } else if (message.getType() == EMMessage.Type.FILE) {
                    try {
						holder.lea_main = ((LinearLayout) view.findViewById(R.id.lea_main));
						holder.iv_avatar = (CircularImage) view.findViewById(R.id.iv_userhead);
                        holder.tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
                        holder.tv_file_size = (TextView) view.findViewById(R.id.tv_file_size);
                        holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                        holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                        holder.ll_container = (LinearLayout) view.findViewById(R.id.ll_file_container);
						holder.nikename =  (TextView) view.findViewById(R.id.nikename);
						holder.lea_check = (LinearLayout) view.findViewById(R.id.lea_check);
						holder.img_select = (ImageView) view.findViewById(R.id.img_select);
						holder.img_unselect = (ImageView) view.findViewById(R.id.img_unselect);
                    } catch (Exception e) {
                    }
                }

                // The tag is set only on new views. The `else` branch reads it back, so a
                // convertView without a ViewHolder tag would end up in the catch-all fallback.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Recall notices return early and skip avatar, receipts, selection and status. With
            // `IS_REVOKE_MSG` the timestamp is hidden and the revoke text is used. Any other
            // `em_recall` row keeps its timestamp and uses the admin text rules.
            boolean re_call = message.getBooleanAttribute("em_recall", false);
            if (re_call) {
                boolean isRevoke = message.getBooleanAttribute("IS_REVOKE_MSG", false);
                if(isRevoke){
                    TextView timeTx =  (TextView)view.findViewById(R.id.timestamp);
                    timeTx.setVisibility(View.GONE);
                    handleRevokeMessage(message,holder);
                    return view;
				}
				dealDateTime(view,position,message);
				handleAdminMessage(message, holder, view, position);
				return view;
            }else{
                 // A sent friend-request notice shows `desc` only when its `uid` attribute is the
                 // current user, and then returns early. If either attribute is missing, the
                 // HyphenateException is caught and the row falls through to normal binding with
                 // its timestamp already set.
                 boolean flag = message.getBooleanAttribute("isRequestFriend", false);
                 if (flag && message.direct() == EMMessage.Direct.SEND){
                	 dealDateTime(view,position,message);
                     try {
                         String uid = message.getStringAttribute("uid");
                         String desc = message.getStringAttribute("desc");
                         if (SPUtil.getString(context, "USER_ID", "").equals(uid)) {
                             holder.tv.setText(desc);
                         }
                         return view;
                     } catch (HyphenateException e) {
                         e.printStackTrace();
                     }
                 }
			}

			// Sent rows show the local user's photo. Received rows are looked up by sender id, and
			// only when the layout has both an avatar and a nickname view.
			setUserAvatar(message,holder.iv_avatar,holder.nikename);


			// Read receipts are sent as soon as a received message is drawn. In single chat, text,
			// file and location messages are acked here, while image and video are acked when
			// opened (`setImgClick`, `showVideoThumbView`). In group chat a CMD message marked
			// `is_group_did_read` carries the reader's id and the message id to the group.
			if (message.direct() != EMMessage.Direct.SEND) {
				if (chatType == EMMessage.ChatType.Chat && message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()) {
					try {
						if(chatType == EMMessage.ChatType.Chat
								&& message.getType() != EMMessage.Type.VIDEO
								&& message.getType() != EMMessage.Type.VOICE
								&& message.getType() != EMMessage.Type.IMAGE){
							EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (chatType == EMMessage.ChatType.GroupChat && message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.getBooleanAttribute("is_group_did_read", false)) {
					// 发送群消息已读回执 (once: the flag stays on the received message)
					EMMessage ack = EMMessage.createSendMessage(EMMessage.Type.CMD);
					EMCmdMessageBody cmdBody = new EMCmdMessageBody("is_group_did_read");
					ack.setTo(message.getTo());
					ack.setChatType(ChatType.GroupChat);
					ack.addBody(cmdBody);
					ack.setAttribute("is_group_did_read",true);
					ack.setAttribute("userId",SPUtil.getString(context, "USER_ID", ""));
					ack.setAttribute("messageId",message.getMsgId());
					EMClient.getInstance().chatManager().sendMessage(ack);
					message.setAttribute("is_group_did_read", true);
				}
			}

            // In one-to-one chat the sender is obvious from the side of the bubble, so the
            // nickname view is hidden.
            if (message.getChatType().equals(EMMessage.ChatType.Chat) && holder.nikename != null){
				holder.nikename.setVisibility(View.GONE);
            }

			// Checkboxes are shown only in multi-select mode. Which of the two icons is visible
			// follows the `msg_select` attribute. If the attribute cannot be read, the exception
			// is printed and the icons keep whatever a previous bind left.
			if (holder.lea_check != null && holder.img_unselect != null && holder.img_select != null) {
				holder.lea_check.setVisibility(isMult ? View.VISIBLE : View.GONE);
				if (holder.lea_main != null) {
					// The main bubble container always forwards taps to the selection helper. The
					// per-type handlers below also attach their own listeners, which check
					// `isMult` themselves.
					holder.lea_main.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
						}
					});
				}
				try {
					holder.img_select.setVisibility(message.getBooleanAttribute("msg_select") ? View.VISIBLE : View.GONE);
					holder.img_unselect.setVisibility(
							!message.getBooleanAttribute("msg_select") ? View.VISIBLE : View.GONE);
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
			}

            // 根据消息类型处理
			switch (message.getType()) {
				case LOCATION: // 位置消息
					handleLocationMessage(message, holder, position, view);
					break;
				case IMAGE: // 图片
					handleImageMessage(message, holder, position, view);
					break;
				case VOICE: // 语音
					handleVoiceMessage(message, holder, position, view);
					break;
				case VIDEO: // 视频
					handleVideoMessage(message, holder, position, view);
					break;
				case FILE: // 一般文件
					handleFileMessage(message, holder, position, view);
					break;
				case TXT: // 文本
					if (message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)) {
						handleCallMessage(message, holder, position);
					} else if (message.getBooleanAttribute("is_card", false)) {
						handleCardMessage(message, holder, position, view);
					}else if (message.getBooleanAttribute("isGroupDesc", false)){
						MsgViewHelper.setNoticeMainMaxWidth(holder.tv_recieve,context);
						doGroupNotice(message,holder,position, view);
					}else if (message.getBooleanAttribute("em_chat_record", false)){
						handleChatRecordMessage(message,holder,position, view);
					}else{
						MsgViewHelper.setTxtMainMaxWidth(holder.tv,context);
						handleTextMessage(message, holder, position, view);
					}

					break;
				default:
					// not supported
			}
			// Sent rows. In mode "1" only the nickname and text are redrawn, so these rows get no
			// timestamp or resend action. Otherwise a tap on the status icon resends via
			// ResendMsgHelper. In single chat with a non-friend it opens the add-friend dialog
			// instead, and in multi-select it toggles selection.
			if (message.direct() == EMMessage.Direct.SEND) {
			    if(!TextUtils.isEmpty(mFlags)){
                    if(mFlags.equals("1")){
                        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                        holder.tv_send_name.setText(SPUtil.getString(context,"USER_NICKNAME",""));
                        holder.tv.setText(SmileUtils.getSmiledText(context, txtBody.getMessage()));
                    }else{
                        view.findViewById(R.id.msg_status).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isMult) {
                                if (message.getChatType() == ChatType.Chat) {
                                    if(isFriend){
                                        ResendMsgHelper.resendMsg(context, MessageAdapter.this, message.getMsgId(),
                                                conversation);
                                    }else{
                                        isAddfriend();
                                    }
                                } else {
                                    ResendMsgHelper.resendMsg(context, MessageAdapter.this, message.getMsgId(),
                                            conversation);
                                }
                                } else {
                                    MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
                                }
                            }
                        });
                        dealDateTime(view,position,message);
                    }
                }else{
					view.findViewById(R.id.msg_status).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!isMult) {
							if (message.getChatType() == ChatType.Chat) {
								if(isFriend){
									ResendMsgHelper.resendMsg(context, MessageAdapter.this, message.getMsgId(),
											conversation);
								}else{
									isAddfriend();
								}
							} else {
								ResendMsgHelper.resendMsg(context, MessageAdapter.this, message.getMsgId(),
										conversation);
							}
							} else {
								MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
							}
						}
					});

                    dealDateTime(view,position,message);
                }
			}else{
			    // Received rows. Images always get the timestamp rule. In mode "1", rows outside
			    // chat rooms have their text rewritten and get no timestamp, while chat-room rows
			    // are left as bound. Every other case gets the timestamp rule.
			    if(message.getType().toString().equals("IMAGE")){
                    dealDateTime(view,position,message);
                }else{
                    if(!TextUtils.isEmpty(mFlags)){
                        if(mFlags.equals("1")){
                            if(chatType != EMMessage.ChatType.ChatRoom){
                                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                                holder.tv.setText(SmileUtils.getSmiledText(context, txtBody.getMessage()));
                            }
                        }else{
                            dealDateTime(view,position,message);
                        }
                    }else{
                        dealDateTime(view,position,message);
                    }
                }

			}
            // Tapping an avatar opens the sender's profile with `startActivityForResult` and
            // request code 26, unless multi-select is on. The avatar of a sent row also opens a
            // profile for `getFrom()`, which is the local user.
            if (holder != null && holder.iv_avatar != null) {
                holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isMult) {
							Intent intent = new Intent(activity, UserInfoDetailActivity.class);
							intent.putExtra("from","chat");
							intent.putExtra("friend_id", message.getFrom());
							activity.startActivityForResult(intent,26);
                        } else {
                            MsgFunctionHelper.setMultSendAction(message, (MessageAdapter)activity.getListView().getAdapter());
                        }
                    }
                });
            }
			return view;
        }catch(Exception e) {
        	e.printStackTrace();
        }
			// Reached only after an exception. The row keeps its recycled content or shows an
			// empty View instead of failing the whole list.
			return convertView != null ? convertView : new View(context);
	}

    /**
     * The first row always shows its time. A later row hides the time when
     * `DateUtils.isCloseEnough` says it is near the previous message's time. Example: position 0
     * always shows, and position 7 sent moments after position 6 hides its time. Null view or
     * message does nothing.
     */
    private void dealDateTime(View convertView,int position, EMMessage message) {
        if (convertView == null || message == null){
            return;
        }
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        if (position == 0) {
            timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长，显示时间
            EMMessage prevMessage = (EMMessage) getItem(position - 1);
            if (prevMessage != null && DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
                timestamp.setVisibility(View.GONE);
            } else {
                timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timestamp.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
     * 群通知
     */
	private void handleChangeGroupNameMessage(EMMessage message, ViewHolder holder) {
		// Shows the new group name from the `groupName` attribute. If the attribute is missing,
		// the exception is swallowed and the text view keeps whatever it showed before.
		try {
			String name =  message.getStringAttribute("groupName");
			holder.tv.setText("群名称已修改为"+name);
		} catch (HyphenateException e) {
		}
	}

	/**
	 * Chat-record rows read the `msgIds` JSON array and `conversationId` attributes. The body text
	 * is the title, and MsgFunctionHelper fills the preview view from those ids. A tap opens
	 * ChatRecordActivity with the message itself as an extra. A missing attribute ends the bind
	 * through the catch, with no click handlers set.
	 */
	private void handleChatRecordMessage(EMMessage message, ViewHolder holder, final int position, View view) {
		if (message.direct() == EMMessage.Direct.SEND) {
			holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
			holder.tv_ack.setVisibility(View.GONE);
		}
		try {
			JSONArray attribute = message.getJSONArrayAttribute("msgIds");
			final String conversationId = message.getStringAttribute("conversationId");
			final EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
			holder.tv_card_send_name.setText(txtBody.getMessage());
			MsgFunctionHelper.msgDealHebing(conversationId,attribute,context,holder.tv_msg_record);

			view.findViewById(R.id.row_recv_pic).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!isMult) {
						menuOnLongClickListener.onLongClick(v,position,EMMessage.Type.TXT.ordinal());
					}
					return true;
				}
			});
			view.findViewById(R.id.row_recv_pic).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (isMult) {
						MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
					} else {
						Intent intent = new Intent(context, ChatRecordActivity.class);
						intent.putExtra("title",txtBody.getMessage());
						intent.putExtra("message",message);
						intent.putExtra("conversationId",conversationId);
						context.startActivity(intent);
					}
				}
			});

			// The status switch shared by most binders. SUCCESS shows the ack label and hides the
			// bar and icon. FAIL shows the retry icon. INPROGRESS shows the bar. Any other status,
			// such as a freshly created message, starts the send from here.
			if (message.direct() == EMMessage.Direct.SEND) {
				switch (message.status()) {
					case SUCCESS:
						// `runOnUiThread` runs the Runnable at once when already on the UI thread,
						// which `getView` is. So this updates the row within the current bind.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								setAck(holder, message);
								holder.pb.setVisibility(View.GONE);
								holder.staus_iv.setVisibility(View.GONE);
							}
						});
						break;
					case FAIL:
						holder.pb.setVisibility(View.GONE);
						holder.staus_iv.setVisibility(View.VISIBLE);
						break;
					case INPROGRESS:
						holder.pb.setVisibility(View.VISIBLE);
						holder.staus_iv.setVisibility(View.GONE);

						break;
					default:
						sendMsgInBackground(message, holder);
				}
			}
		} catch (HyphenateException e) {
            e.printStackTrace();
		}
	}

	/**
	 * 设置撤回提示
	 * @param message
	 * @param holder
     */
	private void handleRevokeMessage(EMMessage message,ViewHolder holder) {
		// Reads the `uid`, `msgId` and `desc` attributes. If both `uid` and `desc` are empty, the
		// body text is shown. Otherwise `desc` is shown when `uid` is the current user, and the
		// body text for anyone else. Removing the recalled message queues a coalesced refresh,
		// which rebuilds the array after this bind finishes.
		try {
			String uid = message.getStringAttribute("uid");
			String msgId = message.getStringAttribute("msgId");
			String desc = message.getStringAttribute("desc");
			if (conversation.getMessage(msgId, false) != null) {
				// the recalled message goes from the list too (once: the notice finds it gone next time)
				conversation.removeMessage(msgId);
				refresh();
			}
			EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
			if(TextUtils.isEmpty(uid)&&TextUtils.isEmpty(desc)){
				holder.tv.setText(txtBody.getMessage());
			}else{
				// An empty `uid` with a non-empty `desc` lands here and compares "" against the
				// stored user id. Unless that id is also empty, the body text is shown.
				if(uid.equals(SPUtil.getString(context, "USER_ID", ""))){
					holder.tv.setText(desc);
				}else{
					holder.tv.setText(txtBody.getMessage());
				}
			}
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理群公告消息
	 */
	private void doGroupNotice(final EMMessage message, ViewHolder holder, final int position, View view) {
		if (message == null || holder == null) {
			return;
		}
		view.findViewById(R.id.row_recv_pic).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!isMult) {
					menuOnLongClickListener.onLongClick(v, position, EMMessage.Type.TXT.ordinal());
				}
				return true;
			}
		});
		view.findViewById(R.id.row_recv_pic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMult) {
					MsgFunctionHelper.setMultSendAction(message, (MessageAdapter) activity.getListView().getAdapter());
				}
			}
		});

		if (message.direct() == EMMessage.Direct.SEND) {
			holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
			holder.tv_ack.setVisibility(View.GONE);
		}

		String receive = ((EMTextMessageBody) message.getBody()).getMessage();
		if (!TextUtils.isEmpty(receive)) {
			holder.tv_recieve.setText(receive);
		}

		setMessageStatus(message.status(), holder, message, holder.tv_ack);
	}

	/**
	 * 设置用户头像和昵称
	 */
	private void setUserAvatar(EMMessage message, ImageView img_avatar, TextView tv_sr_name) {
		if (message == null) {
			return;
		}
		if (message.direct() == EMMessage.Direct.SEND) {
			if (img_avatar != null) {
				GlideUtils.withNormal(context, SPUtil.getString(context, "USER_PHOTO", ""), img_avatar);
			}
		} else {
			if(img_avatar != null && tv_sr_name != null) {
				if (conversation.getType() == EMConversation.EMConversationType.Chat) {
					UserDbHelper.setChatUserMsg(context, message.getFrom(), img_avatar, tv_sr_name,conversation.getType());
				} else {
					UserDbHelper.setGroupUserMsg(context, message.getFrom(), img_avatar, tv_sr_name, conversation.conversationId());
				}
			}
		}
	}

	/**
	 * 文本消息
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleTextMessage(EMMessage message, final ViewHolder holder, final int position, View view) {
		if (message.direct() == EMMessage.Direct.SEND) {
			holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
            if (holder.tv_ack != null) {
                holder.tv_ack.setVisibility(View.GONE);
            }
		}


		EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
		Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());

		// 设置内容
		holder.tv.setText(span, BufferType.SPANNABLE);
		//网络链接

		UiHelper.getWebLinkStyle(holder.tv.getText(), context,holder.tv);

		// The double-tap detector is attached as an OnTouchListener, separate from the click and
		// long-click listeners set below, so all three can be active on the same view.
		holder.tv.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {
			@Override
			public void onDoubleClick() {
				Intent intent = new Intent(context, ShowBigTxtActivity.class);
				intent.putExtra("message",message);
				context.startActivity(intent);
			}
		}));
		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!isMult) {
					menuOnLongClickListener.onLongClick(v,position,EMMessage.Type.TXT.ordinal());
				}
				return true;
			}
		});
		holder.tv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (isMult) {
					MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
				}
			}
		});

		if (message.direct() == EMMessage.Direct.SEND) {
			switch (message.status()) {
				case SUCCESS:
					activity.runOnUiThread(new Runnable() {
						public void run() {
							setAck(holder, message);
							holder.pb.setVisibility(View.GONE);
							holder.staus_iv.setVisibility(View.GONE);
						}
					});
					break;
				case FAIL:
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.pb.setVisibility(View.VISIBLE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				default:
					sendMsgInBackground(message, holder);
			}
		}

	}

	/**
	 * Admin rows use the same `uid` / `desc` rule as revoke rows. Rename notices are handed off
	 * first. For messages about someone else, every occurrence of the local nickname in the body
	 * is replaced with "你". Example: nickname "N" and body "N joined" give "你 joined". A missing
	 * attribute prints the exception and leaves the text unchanged.
	 */
	private void handleAdminMessage(EMMessage message, ViewHolder holder, View view, final int position) {
        if(message.getBooleanAttribute("isGroupName",false)){
            handleChangeGroupNameMessage(message,holder);
            return;
        }

		try {
			String uid = message.getStringAttribute("uid");
			String desc = message.getStringAttribute("desc");
			EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
			if(TextUtils.isEmpty(uid)&&TextUtils.isEmpty(desc)){
				holder.tv.setText(txtBody.getMessage());
			}else{
				if(uid.equals(SPUtil.getString(context, "USER_ID", ""))){
					holder.tv.setText(desc);
				}else{
					String nikename = SPUtil.getString(context,"USER_NICKNAME","");
					String content =  txtBody.getMessage();
					if (!TextUtils.isEmpty(nikename) && content.contains(nikename)){
						holder.tv.setText(  content.replace(nikename,"你"));
					}else {
						holder.tv.setText(txtBody.getMessage());
					}
				}
			}
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理名片消息
	 * @param message
	 * @param holder
	 * @param position
	 * @param view
	 */
	private void handleCardMessage(EMMessage message, ViewHolder holder, final int position, View view) {
		String json = message.getStringAttribute("card", "{}");
		if (message.direct() == EMMessage.Direct.SEND) {
			holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
			holder.tv_ack.setVisibility(View.GONE);
		}
		try {
			final JSONObject jsonObject = new JSONObject(json);

			String nikeName = jsonObject.getString("nickname");
			final String photo = jsonObject.getString("photo");

			Glide.with(context).
					load(photo).
					error(R.drawable.defaut_pic).
					into(holder.iv_card_send_avatar);
			holder.tv_card_send_name.setText(nikeName);
			view.findViewById(R.id.row_recv_pic).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!isMult) {
						menuOnLongClickListener.onLongClick(v,position,EMMessage.Type.TXT.ordinal());
					}
					return true;
				}
			});
			view.findViewById(R.id.row_recv_pic).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (isMult) {
						MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
					} else {
						try {
							Intent intent = new Intent(activity, UserInfoDetailActivity.class);
							intent.putExtra("from","chat");
							intent.putExtra("friend_id", jsonObject.getString("id"));
							activity.startActivityForResult(intent,26);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

			// Received cards stop here. Sent cards use `setMessageStatus` in both chat types.
			if (message.direct() == EMMessage.Direct.RECEIVE) {
				return;
			}
			if (message.getChatType() == ChatType.Chat) {
				setMessageStatus(message.status(), holder, message, holder.tv_ack);
			}else{
				setMessageStatus(message.status(), holder, message, holder.tv_ack);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Unlike the inline switches, INPROGRESS here only shows the bar and leaves the status icon as
     * it was. The `holder_ack` parameter is not read, and `setAck` uses `holder.tv_ack` instead.
     */
    private void setMessageStatus(Status sentStatus, final ViewHolder holder, final EMMessage message, TextView holder_ack) {
        if (message.direct() == EMMessage.Direct.SEND) {
            switch (sentStatus) {
                case INPROGRESS:

                    holder.pb.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            setAck(holder, message);
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.GONE);
                        }
                    });
                    break;
                case FAIL:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                default:
                    sendMsgInBackground(message, holder);
            }
        }
    }

    /**
     * 处理通话消息
     * @param message
     * @param holder
     * @param position
     */
    private void handleCallMessage(EMMessage message, ViewHolder holder, final int position) {
        // Call records are plain text bodies, and only their text is shown.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        holder.tv.setText(txtBody.getMessage());
    }
    
    /**
     * 加载图片并设置点击事件
     */
    private void setImage(final EMImageMessageBody body, final  EMMessage message, ImageView iv, String uri){
		// `R.id.image_tag` remembers the uri last loaded into this ImageView. A rebind with the
		// same uri returns at once, with no reload and no new click listener, so the earlier
		// listener stays in effect. A recycled view showing another uri loads the new one.
		String tag  = (String) iv.getTag(R.id.image_tag);
    	if (!TextUtils.isEmpty(tag) && uri.equals(tag)){
    		return;
		}
    	SimpleTarget target = new SimpleTarget<Bitmap>(){
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
				if (bitmap == null){
					return;
				}
				// The width is fixed at 460 px and the height keeps the bitmap's aspect ratio.
				// Example: 1000×500 gives 460×500/1000 = 230. Multiplying before dividing keeps
				// integer precision.
				int picWidth = 460;

				int height = picWidth*bitmap.getHeight()/bitmap.getWidth();
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				params.height = height;
				params.width = picWidth;
				iv.setImageBitmap(bitmap);
			}
		};
    	// Glide delivers the bitmap later to the target. The tag is written straight away, so a
    	// second bind with the same uri while the load is still running is skipped.
    	Glide.with(context).load(uri).asBitmap().into(target);
    	iv.setTag(R.id.image_tag,uri);
		setImgClick(iv,message);
    }

	/**
	 * 压缩图片显示
	 * @param bitmap
	 * @param iv
	 * @param uri
     */
	private void resizeImageView(Bitmap bitmap,ImageView iv,String uri){
		// Decodes from the `uri` path, scaled to fit 460×460, and does not use its `bitmap`
		// argument.
		iv.setImageBitmap(ImageUtils.decodeScaleImage(uri, 460, 460));
	}
    
    
    /**
     * 处理图片消息
     *
     * @param message
     * @param holder
     * @param position
     * @param view
     */
    private void handleImageMessage(final EMMessage message, final ViewHolder holder, final int position, View view) {
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();

		// 发送图片
		if (message.direct() == EMMessage.Direct.SEND) {
			holder.pb.setTag(message.getMsgId());
			// A sent image in a chat with a non-friend is forced to FAIL and shown from the local
			// file, or from the remote URL when the file is gone. The method then returns before
			// any click handlers or status handling.
			if (!isFriend)  {
				message.setStatus(EMMessage.Status.FAIL);
				holder.staus_iv.setVisibility(View.VISIBLE);
				String uri = body.getLocalUrl();
				if (!TextUtils.isEmpty(uri) && new File(uri).exists()) {
					setImage(body, message, holder.iv, uri);
				}else {
					setImage(body, message, holder.iv, body.getRemoteUrl());
				}
				return;
			}
		}
		if (message.direct() == EMMessage.Direct.SEND) {
			holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
			holder.tv_ack.setVisibility(View.GONE);
		}

		holder.iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!isMult) {
					menuOnLongClickListener.onLongClick(v,position,EMMessage.Type.IMAGE.ordinal());
				}
				return true;
			}
		});
		// 接收的消息
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			EMClient.getInstance().chatManager().downloadAttachment(message);
			setImage(body, message, holder.iv,body.getRemoteUrl());
			return;
		}

		// Sent images prefer the local file while it still exists. If it has been deleted, they
		// fall back to the uploaded remote URL.
		String uri = body.getLocalUrl();
		if (!TextUtils.isEmpty(uri) && new File(uri).exists()) {
			setImage(body, message, holder.iv, uri);
		}else {
			setImage(body, message, holder.iv, body.getRemoteUrl());
		}
		if (message.direct() == EMMessage.Direct.SEND) {
			switch (message.status()) {
			case SUCCESS:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						setAck(holder, message);
						holder.pb.setVisibility(View.GONE);
						holder.staus_iv.setVisibility(View.GONE);
					}
				});
				break;
			case FAIL:
				holder.pb.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				// `pb`'s tag was set to this message's id above. The comparison shows the bar only
				// when the holder still belongs to this message.
				String msgId = (String) holder.pb.getTag();
				if (!TextUtils.isEmpty(msgId) && msgId.equals(message.getMsgId())) {
					holder.pb.setVisibility(View.VISIBLE);
				}
				holder.staus_iv.setVisibility(View.GONE);
				if (timers.containsKey(message.getMsgId()))
					return;
				// set a timer
				final Timer timer = new Timer();
				// Polls the message status every 500 ms from a Timer thread, with the first check
				// at once. Each check moves to the UI thread and cancels the timer on SUCCESS or
				// FAIL. On failure, group chats go to GroupDbHelper and other chats show a toast.
				timers.put(message.getMsgId(), timer);
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (message.status() == EMMessage.Status.SUCCESS) {
									holder.pb.setVisibility(View.GONE);
									setAck(holder,message);
									timer.cancel();
								} else if (message.status() == EMMessage.Status.FAIL) {
									if (!TextUtils.isEmpty(msgId) && msgId.equals(message.getMsgId())) {
										holder.pb.setVisibility(View.GONE);
									}
									holder.staus_iv.setVisibility(View.VISIBLE);
									if(message.getChatType()==EMMessage.ChatType.GroupChat){
										GroupDbHelper.dealGroupSendFail(conversation.conversationId(),activity);
									}else{
										Toast.makeText(activity,activity.getString(R.string.send_fail) + activity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
									}
									timer.cancel();
								}
							}
						});
					}
				}, 0, 500);
				break;
			default:
				break;
			}
		}
    }

	/**
	 * The ack label is hidden when the message is addressed to the current user. Otherwise it is
	 * shown in one color when acked and another when not. Group chats get their text from
	 * MsgDataHelper, and single chats show "已读" or "未读".
	 */
	private void setAck(ViewHolder holder, EMMessage message){
		if (holder.tv_ack != null) {
			String uid = SPUtil.getString(context, "USER_ID", "");
			if(uid.equals(message.getTo())){
				holder.tv_ack.setVisibility(View.GONE);
			}else {
				holder.tv_ack.setVisibility(View.VISIBLE);
				holder.tv_ack.setTextColor(Color.parseColor(message.isAcked() ? "#999999" : "#1097EE"));
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					MsgDataHelper.setReadAck(holder.tv_ack, message.getMsgId(), activity, message, isMult);
				} else {
					holder.tv_ack.setText(message.isAcked() ? "已读" : "未读");
				}
			}
		}
	}

	/**
     * 处理语音消息
     *
     * @param message
     * @param holder
     * @param position
     */
    private void handleVoiceMessage(final EMMessage message, final ViewHolder holder, final int position, View view) {
    	if (message.direct() == EMMessage.Direct.SEND) {
			holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
			holder.tv_ack.setVisibility(View.GONE);
		}
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        holder.tv.setText(voiceBody.getLength() + "\"");

		LinearLayout v = (LinearLayout) view.findViewById(R.id.lea_voice);
		View v_view = view.findViewById(R.id.view);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_view.getLayoutParams();
		if (voiceBody.getLength() <= 20){
				params.width = 10*voiceBody.getLength();
			}else {
				params.width = 124*2;
			}
		v_view.setLayoutParams(params);
    	if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (message.isListened()) {
                holder.view_unread.setVisibility(View.GONE);
            } else {
                holder.view_unread.setVisibility(View.VISIBLE);
            }
    	}

		// The click listener is chosen at bind time, so switching `isMult` takes effect only after
		// the row is bound again.
		if (isMult) {
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
				}
			});
		} else {
			v.setOnClickListener(new VoicePlayClickListener(message, holder.iv, MessageAdapter.this, activity, username,holder.view_unread));
		}
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!isMult) {
					menuOnLongClickListener.onLongClick(v,position,EMMessage.Type.VOICE.ordinal());
				}
				return true;
			}
		});

        // Playback state lives in ChatActivity's `playMsgId` and VoicePlayClickListener's static
        // `isPlaying`. A row recycled while its clip is playing restarts the animation drawable
        // instead of showing the still icon.
        if (((ChatActivity) activity).playMsgId != null
                && ((ChatActivity) activity).playMsgId.equals(message.getMsgId()) && VoicePlayClickListener.isPlaying) {
            AnimationDrawable voiceAnimation;
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                holder.iv.setImageResource(R.drawable.voice_anim);
            } else {
                holder.iv.setImageResource(R.drawable.voice_right_anim);
            }
            voiceAnimation = (AnimationDrawable) holder.iv.getDrawable();
            voiceAnimation.start();
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                holder.iv.setImageResource(R.drawable.voice_three);
            } else {
                holder.iv.setImageResource(R.drawable.voice_right_thress);
            }
        }

        if (message.direct() == EMMessage.Direct.SEND) {
            switch (message.status()) {
            case SUCCESS:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						setAck(holder, message);
						holder.pb.setVisibility(View.GONE);
						holder.staus_iv.setVisibility(View.GONE);
					}
				});
                break;
            case FAIL:
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                holder.pb.setVisibility(View.VISIBLE);
                holder.staus_iv.setVisibility(View.GONE);
                break;
            default:
                sendMsgInBackground(message, holder);
            }
        }
    }


    /**
     * 处理文件消息
     *
     * @param message
     * @param holder
     * @param position
     */
    private void handleFileMessage(final EMMessage message, final ViewHolder holder, final int position, View view) {
		if (message.direct() == EMMessage.Direct.SEND) {
			holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
			holder.tv_ack.setVisibility(View.GONE);
		}

    	holder.ll_container.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!isMult) {
					menuOnLongClickListener.onLongClick(v,position,EMMessage.Type.FILE.ordinal());
				}
				return true;
			}
		});


        final EMNormalFileMessageBody fileMessageBody = (EMNormalFileMessageBody) message.getBody();
		final String filePath = fileMessageBody.getLocalUrl();

        holder.tv_file_name.setText(fileMessageBody.getFileName());
        holder.tv_file_size.setText(TextFormater.getDataSize(fileMessageBody.getFileSize()));
		holder.ll_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMult) {
					MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
				} else {
					if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
						FileUtils.openFile(context,filePath);
					} else {
						context.startActivity(new Intent(context, ShowNormalFileActivity.class).putExtra("msgbody", fileMessageBody));
					}

					if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() != EMMessage.ChatType.GroupChat && message.getChatType() != EMMessage.ChatType.ChatRoom) {
						try {
							EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
						} catch (HyphenateException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
        if (TextUtils.isEmpty(filePath)) {
            EMClient.getInstance().chatManager().downloadAttachment(message);
        }

        if (message.direct() == EMMessage.Direct.SEND) {
			switch (message.status()) {
				case SUCCESS:
					activity.runOnUiThread(new Runnable() {
						public void run() {
							setAck(holder, message);
							holder.pb.setVisibility(View.GONE);
							holder.staus_iv.setVisibility(View.GONE);
						}
					});
					break;
				case FAIL:
					// INVISIBLE instead of GONE keeps the bar's space, so the file bubble does not
					// shift when sending ends.
					holder.pb.setVisibility(View.INVISIBLE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					// The same 500 ms polling as for images, except each tick first shows the bar,
					// hides it as INVISIBLE on either end state, and has no holder-tag check.
					if (timers.containsKey(message.getMsgId())) return;
					// set a timer
					final Timer timer = new Timer();
					timers.put(message.getMsgId(), timer);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									holder.pb.setVisibility(View.VISIBLE);
									if (message.status() == EMMessage.Status.SUCCESS) {
										holder.pb.setVisibility(View.INVISIBLE);
										timer.cancel();
									} else if (message.status() == EMMessage.Status.FAIL) {
										holder.pb.setVisibility(View.INVISIBLE);
										holder.staus_iv.setVisibility(View.VISIBLE);
										if(message.getChatType()==EMMessage.ChatType.GroupChat){
											GroupDbHelper.dealGroupSendFail(conversation.conversationId(),activity);
										}else{
											Toast.makeText(activity,activity.getString(R.string.send_fail) + activity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
										}
										timer.cancel();
									}
								}
							});
						}
					}, 0, 500);
					break;
				default:
					sendMsgInBackground(message, holder);

		}
        }
    }

		/**
         * 处理位置消息
         *
         * @param message
         * @param holder
         * @param position
		 * @param view
         */
	    private void handleLocationMessage(final EMMessage message, final ViewHolder holder, final int position, View view) {
		    if (message.direct() == EMMessage.Direct.SEND) {
			    holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
			    holder.tv_ack.setVisibility(View.GONE);
		    }

		    EMLocationMessageBody locBody = (EMLocationMessageBody) message.getBody();
			TextView tv_location_name = (TextView) view.findViewById(R.id.tv_location_name);
			TextView tv_location_address = (TextView) view.findViewById(R.id.tv_location_address);

			LinearLayout lea_location = (LinearLayout)view.findViewById(R.id.lea_location);
			TextureMapView mapView = (TextureMapView)view.findViewById(R.id.baidu_map_view);

			lea_location.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!isMult) {
						menuOnLongClickListener.onLongClick(v, position, EMMessage.Type.LOCATION.ordinal());
					}
					return true;
				}
			});
		    // `initMap` switches off the map gestures, so the map does not handle drags itself and
		    // its click listener below is the tap action.
		    initMap(mapView,locBody.getLatitude(),locBody.getLongitude());
			getInfoFromLAL(tv_location_address,new LatLng(locBody.getLatitude(),locBody.getLongitude()));
			tv_location_name.setText(locBody.getAddress());
			lea_location.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isMult) {
						MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
					} else {
						Intent intent = new Intent(context, ShowMapActivity.class);
						intent.putExtra("latitude", locBody.getLatitude());
						intent.putExtra("longitude", locBody.getLongitude());
						intent.putExtra("address",locBody.getAddress());
						activity.startActivity(intent);
					}
				}
			});
		    mapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			    @Override
			    public void onMapClick(LatLng latLng) {
				    if (isMult) {
					    MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
				    } else {
					    Intent intent = new Intent(context, ShowMapActivity.class);
					    intent.putExtra("latitude", locBody.getLatitude());
					    intent.putExtra("longitude", locBody.getLongitude());
					    intent.putExtra("address",locBody.getAddress());
					    activity.startActivity(intent);
				    }
			    }

			    @Override
			    public boolean onMapPoiClick(MapPoi mapPoi) {
				    return false;
			    }
		    });

			if (message.direct() == EMMessage.Direct.SEND) {
				switch (message.status()) {
					case SUCCESS:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								setAck(holder, message);
								holder.pb.setVisibility(View.GONE);
								holder.staus_iv.setVisibility(View.GONE);
							}
						});
						break;
					case FAIL:
						holder.pb.setVisibility(View.GONE);
						holder.staus_iv.setVisibility(View.VISIBLE);
						break;
					case INPROGRESS:
						holder.pb.setVisibility(View.VISIBLE);
						break;
					default:
						sendMsgInBackground(message, holder);
				}
			}
	    }

	/**
	 * Creates a new GeoCoder for each call and destroys it inside the result callback, after the
	 * text is set or the failure toast is shown. The text view passed in is the row's address
	 * view, despite the parameter name.
	 */
	private void getInfoFromLAL(final TextView tv_location_name,LatLng latLng){
		// 初始化GEO
		final GeoCoder geo = GeoCoder.newInstance();
		// 创建GEO监听函数
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			}

			/**
			 * 反地理位置信息获取
			 * @param reverseGeoCodeResult
             */
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				// 判断是否有查询结果
				if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
					tv_location_name.setText(reverseGeoCodeResult.getAddress());
				} else{
					Toast.makeText(context, "定位失败，请检查网络！", Toast.LENGTH_SHORT).show();
				}
				geo.destroy();
			}
		};

		// 设置GEO监听
		geo.setOnGetGeoCodeResultListener(listener);

		// 启动GEO查询坐标
		geo.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	private void initMap(TextureMapView mMapView,double la,double lon) {
		BaiduMap mBaiduMap = mMapView.getMap();
		// The zoom is applied first and the centre is set last, as two separate map status
		// updates. The map's second child is hidden only when it is an ImageView or ZoomControls.
		float zoom = 17.0f;
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
		mBaiduMap.setMapStatus(u);

		View child = mMapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
			child.setVisibility(View.INVISIBLE);
		}

		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		UiSettings mUiSettings = mBaiduMap.getUiSettings();

		//所有手势是否可用
		mUiSettings.setAllGesturesEnabled(false);
		//俯视手势是否可用
		mUiSettings.setOverlookingGesturesEnabled(false);
		//缩放手势是否可用
		mUiSettings.setZoomGesturesEnabled(false);
		LatLng cenpt = new LatLng(la,lon);
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(cenpt);
		mBaiduMap.setMapStatus(msu);
	}

    /**
     * 发送消息方法
     *
     * @param message
     * @param holder
     */
    public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
		if (mFlags == null || !mFlags.equals("1")) {
			if(holder.staus_iv!=null && holder.pb!=null){
			holder.staus_iv.setVisibility(View.GONE);
				holder.pb.setVisibility(View.VISIBLE);
			}
		}
        if (isFriend) {
            message.setMessageStatusCallback(new EMCallBack() {
                public void onSuccess() {
                    updateSendedView(message, holder);
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String error) {
                    updateSendedView(message, holder);
                }

            });
            EMClient.getInstance().chatManager().sendMessage(message);
        }else{
			message.setStatus(EMMessage.Status.FAIL);
			if(holder.tv_ack!=null){
				holder.tv_ack.setVisibility(View.GONE);
			}
			if(holder.pb!=null){
				holder.pb.setVisibility(View.GONE);
			}
			if(holder.staus_iv!=null){
				holder.staus_iv.setVisibility(View.VISIBLE);
			}
		}
    }

	/**
	 * 显示图片下载进度
	 * @param message
	 * @param holder
     */
	private void showDownloadImageProgress(final EMMessage message, final ViewHolder holder) {
		if (holder.pb != null)
			holder.pb.setVisibility(View.VISIBLE);
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (message.getType() == EMMessage.Type.IMAGE) {
							holder.pb.setVisibility(View.GONE);
						}

						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				
			}

			@Override
			public void onProgress(final int progress, String status) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});
	}

	/**
	 * Used for videos whose status is neither SUCCESS, FAIL nor INPROGRESS. Friends send at once
	 * and get a callback that only updates the bar and the failure notice. Non-friends get the
	 * failed icon, but the message status is left unchanged.
	 */
	private void sendPictureMessage(final EMMessage message,final ViewHolder holder){

		LogUtils.e("sendPictureMessage");
		try {
			holder.staus_iv.setVisibility(View.GONE);
			if (isFriend) {
				EMClient.getInstance().chatManager().sendMessage(message);
				pictureStatusCallback(message, holder);
			} else {
				if (holder.tv_ack != null) {
					holder.tv_ack.setVisibility(View.GONE);
				}
				if (holder.pb != null) {
					holder.pb.setVisibility(View.GONE);
				}
				if (holder.staus_iv != null) {
					holder.staus_iv.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks arrive on SDK threads, so each UI change is posted with `runOnUiThread`. Success
	 * only hides the bar. Failure also shows the retry icon and reports the failure as the other
	 * send paths do.
	 */
	private void pictureStatusCallback(final EMMessage message, final ViewHolder holder) {
		message.setMessageStatusCallback(new EMCallBack() {
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						holder.pb.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						holder.pb.setVisibility(View.GONE);
						holder.staus_iv.setVisibility(View.VISIBLE);
						if(message.getChatType()==EMMessage.ChatType.GroupChat){
							GroupDbHelper.dealGroupSendFail(conversation.conversationId(),activity);
						}else{
							Toast.makeText(activity,activity.getString(R.string.send_fail) + activity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

    /**
     * 更新ui上消息发送状态
     *
     * @param message
     * @param holder
     */
    private void updateSendedView(final EMMessage message, final ViewHolder holder) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (message.getType() == EMMessage.Type.VIDEO) {
                    holder.tv.setVisibility(View.GONE);
                }
                if (message.status() == EMMessage.Status.FAIL) {
                    if(message.getChatType()==EMMessage.ChatType.GroupChat){
						GroupDbHelper.dealGroupSendFail(conversation.conversationId(),activity);
					}else{
						Toast.makeText(activity,activity.getString(R.string.send_fail) + activity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
					}
                }
                notifyDataSetChanged();
            }
        });
    }


	/**
	 * On a cache hit, each side is capped at 460 independently, without keeping the aspect ratio.
	 * Example: 800×300 gives 460×300, and 300×900 gives 300×460. A side exactly 460 falls to the
	 * final branch and keeps both original sizes. Glide then preloads at that size, and the
	 * listener sets the bitmap and click.
	 */
	private void showImageView(final String thumbernailPath, final String localFullSizePath, final EMMessage message, final ImageView iv,
                               final EMImageMessageBody imgBody, final int position) {
		// first check if the thumbnail image already loaded into cache
		Bitmap bitmap = EaseImageCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			final int maxWidth = 460;
			final int maxHeight = 460;
			int picWidth = 0;
			int picHeight = 0;
			if (imgBody.getWidth() > maxWidth && imgBody.getHeight() < maxHeight) {
                picWidth = maxWidth;
                picHeight = imgBody.getHeight();
            }else if(imgBody.getWidth() < maxWidth && imgBody.getHeight() > maxHeight){
                picWidth = imgBody.getWidth();
                picHeight = maxHeight;
            }else if(imgBody.getWidth() > maxWidth && imgBody.getHeight() > maxHeight){
                picWidth = maxWidth;
                picHeight = maxHeight;
            }else if(imgBody.getWidth() < maxWidth && imgBody.getHeight() < maxHeight ){
                picWidth = imgBody.getWidth();
                picHeight = imgBody.getHeight();
            }else{
                picWidth = imgBody.getWidth();
                picHeight = imgBody.getHeight();
            }

            Glide
                    .with(context)
                    .load(thumbernailPath)
                    .asBitmap()
                    .dontAnimate()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            iv.setImageBitmap(resource);
                            setImgClick(iv, message);
                            return true;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.default_image)
                    .preload(picWidth, picHeight);
            return;
        } else {
            // 设置默认图片
            iv.setImageResource(R.drawable.default_image);

            // 如果本地有缩略图就直接加载下来
            new AsyncTask<Object, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Object... args) {
                    // The lookup order is the given thumbnail path, then the body's own thumbnail
                    // path, then, for sent images only, the full-size local file. If none exists
                    // the result is null, and the default image stays.
                    if (new File(thumbernailPath).exists()) {
                        // 加载图片
                        return setImageSize(thumbernailPath, imgBody);
                    }else if(new File(imgBody.thumbnailLocalPath()).exists()){
                        return setImageSize(imgBody.thumbnailLocalPath(), imgBody);
                    } else if (message.direct() == EMMessage.Direct.SEND &&
                            localFullSizePath != null && new File(localFullSizePath).exists()) {
                        // send图片默认会有本地图片路径,所以从它那里查找图片
                        return setImageSize(localFullSizePath, imgBody);
                    }
                    return null;
                }

                protected void onPostExecute(Bitmap image) {
                    // Only sent rows get the decoded bitmap set directly, but every success is
                    // cached under `thumbernailPath` and queues a refresh that scrolls to the last
                    // row.
                    if (image != null) {
                        if (message.direct() == EMMessage.Direct.SEND) {
                            iv.setImageBitmap(image);
                        }
                        EaseImageCache.getInstance().put(thumbernailPath, image);
                        setImgClick(iv, message);
                        refreshSelectLast();
                    }

                }
            }.execute();
        }
	}

    /**
     * Decode bounds are capped at 460 per side. Example: 1000×2000 decodes at 460×460, and
     * 1000×300 at 460×300. When both sides are under 460, or one equals 460, it decodes the body's
     * thumbnail path at the original size and ignores `fileName`.
     */
    private Bitmap setImageSize(String fileName, EMImageMessageBody imgBody){
        if(imgBody.getWidth() > 460 && imgBody.getHeight() < 460) {
            return EaseImageUtils.decodeScaleImage(fileName, 460,imgBody.getHeight());
        }else if(imgBody.getWidth() < 460 && imgBody.getHeight() > 460){
            return EaseImageUtils.decodeScaleImage(fileName, imgBody.getWidth(),460);
        }else if(imgBody.getWidth() > 460 && imgBody.getHeight() > 460){
            return EaseImageUtils.decodeScaleImage(fileName, 460,460);
        }else if(imgBody.getWidth() < 460 && imgBody.getHeight() < 460){
            return EaseImageUtils.decodeScaleImage(imgBody.thumbnailLocalPath(), imgBody.getWidth(), imgBody.getHeight());
        }else{
            return EaseImageUtils.decodeScaleImage(imgBody.thumbnailLocalPath(), imgBody.getWidth(), imgBody.getHeight());
        }
    }

    /**
     * Opens ShowImageListActivity at this message within the conversation. An unacked received
     * image in single chat is acked on that first open. In multi-select the tap toggles selection
     * instead.
     */
    private void setImgClick(ImageView iv, EMMessage message){
        // 设置点击事件
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMult) {
                    Intent intent = new Intent(activity, ShowImageListActivity.class);
                    intent.putExtra("conversationId", conversation.conversationId());
                    intent.putExtra("msgId", message.getMsgId());
                    activity.startActivity(intent);

                    if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() != EMMessage.ChatType.GroupChat && message.getChatType() != EMMessage.ChatType.ChatRoom) {
                        try {
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MsgFunctionHelper.setMultSendAction(message, (MessageAdapter) activity.getListView().getAdapter());
                }
            }
        });
    }

    /**
     * 处理视频消息
     *
     * @param message
     * @param holder
     * @param position
     * @param view
     */
    private void handleVideoMessage(final EMMessage message, final ViewHolder holder, final int position, View view) {
		if (message.direct() == EMMessage.Direct.SEND) {
			holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
			holder.tv_ack.setVisibility(View.GONE);
		}

		EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
		String localThumb = videoBody.getLocalThumb();

		if (localThumb != null) {
		    showVideoThumbView(localThumb, holder.iv, videoBody.getThumbnailUrl(), message);
		}

		holder.iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!isMult) {
					menuOnLongClickListener.onLongClick(v,position, EMMessage.Type.VIDEO.ordinal());
				}
				return true;
			}
		});
		holder.playBtn.setImageResource(R.drawable.video_start);

		if (message.direct() == EMMessage.Direct.RECEIVE) {
            EMClient.getInstance().chatManager().downloadAttachment(message);
			return;
		}

		// until here, deal with send video msg
		holder.pb.setTag(message.getMsgId());
		switch (message.status()) {
			case SUCCESS:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						holder.pb.setVisibility(View.GONE);
						setAck(holder, message);
						holder.staus_iv.setVisibility(View.GONE);
					}
				});
                break;
            case FAIL:
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
				String msgId = (String) holder.pb.getTag();
				if (!TextUtils.isEmpty(msgId) && msgId.equals(message.getMsgId())) {
					holder.pb.setVisibility(View.VISIBLE);
				}
				if (timers.containsKey(message.getMsgId())) return;
				// set a timer
				final Timer timer = new Timer();
				timers.put(message.getMsgId(), timer);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (message.status() == EMMessage.Status.SUCCESS) {
									holder.pb.setVisibility(View.GONE);
									setAck(holder, message);
									timer.cancel();
								} else if (message.status() == EMMessage.Status.FAIL) {
									holder.pb.setVisibility(View.GONE);
									holder.staus_iv.setVisibility(View.VISIBLE);
									if(message.getChatType()==EMMessage.ChatType.GroupChat){
										GroupDbHelper.dealGroupSendFail(conversation.conversationId(),activity);
									}else{
										Toast.makeText(activity,activity.getString(R.string.send_fail) + activity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
									}
									timer.cancel();
								}
							}
						});
					}
				}, 0, 500);
                break;
            default:
                sendPictureMessage(message, holder);
        }
    }

    /**
     * Shows a confirm dialog sized to 72% of the screen width. Example: a 1080 px screen gives
     * (int) 777.6 = 777 px. Confirm opens the profile for `username`, the conversation id, and
     * cancel just closes the dialog.
     */
    public void isAddfriend(){
        View view = LayoutInflater.from(context).inflate(R.layout.logout_actionsheet, null);
        if (view == null) {
            return;
        }
        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);

        TextView text_tile = (TextView) view.findViewById(R.id.tv_text);
        TextView btnCancelLogout = (TextView) view.findViewById(R.id.tv_cancel);
        TextView bt_commit = (TextView) view.findViewById(R.id.tv_commit);
        text_tile.setText("是否添加好友？");
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        bt_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitDialogHelper.closeDialog(mDialog);
                    Intent intent = new Intent(activity, UserInfoDetailActivity.class);
                    intent.putExtra("friend_id", username);
                    intent.putExtra("from","chat");
                    activity.startActivity(intent);
            }
        });


        btnCancelLogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitDialogHelper.closeDialog(mDialog);
            }
        });
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(android.R.color.white);
        WindowManager.LayoutParams l = dialogWindow.getAttributes();
        l.width = (int) (DisplayUtil.getScreenWidth(context) * 0.72f);
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(l);

    }
	/**
     * load image into image view
     *
     * @param thumbernailPath
     * @param iv
     */
    private void showVideoThumbView(String thumbernailPath, ImageView iv,
                                    String thumbnailUrl, final EMMessage message) {
        // first check if the thumbnail image already loaded into cache
        Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
        if (bitmap != null) {
            // thumbnail image is already loaded, reuse the drawable
            iv.setImageBitmap(bitmap);
            iv.setClickable(true);
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                        if (isMult) {
                            MsgFunctionHelper.setMultSendAction(message,(MessageAdapter)activity.getListView().getAdapter());
                        } else {
                            Intent intent = new Intent(activity, VideoViewActivity.class);
                            intent.putExtra("message", message);
                            if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() != EMMessage.ChatType.GroupChat && message.getChatType() != EMMessage.ChatType.ChatRoom) {
                                try {
                                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            activity.startActivity(intent);
                        }

                }
            });

        } else {
            new LoadVideoImageTask().execute(thumbernailPath, thumbnailUrl,
                    iv, activity, message, MessageAdapter.this, isMult);
        }
    }


	public interface MenuOnLongClickListener {
		/**
		 * `type` is the `EMMessage.Type` ordinal of the pressed row, and `position` is its index
		 * in `messages`.
		 */
		void onLongClick(View v,int position,int type);
	}

    public void setMenuOnLongClickListener(MenuOnLongClickListener longClickListener) {
        menuOnLongClickListener = longClickListener;
    }

	/**
	 * Rows keep the listeners they were bound with. The new mode shows only after they are bound
	 * again, for example after `refresh()` or `notifyData()`.
	 */
	public void setMultFlag(boolean flag) {
        isMult = flag;
    }

	/**
	 * Read when sending, resending and binding images. Rows already drawn do not change until they
	 * are bound again.
	 */
	public  void setFriend(boolean isFriend){
		this.isFriend = isFriend;
	}

	/**
	 * One per inflated row, stored as the row's tag. `getView` fills only the fields its body type
	 * uses. The type handlers fill `tv_ack` lazily, and fields a layout lacks stay null.
	 */
	public static class ViewHolder {
		LinearLayout lea_main;
		TextView tv_recieve;
		CircularImage iv_avatar;
		TextView nikename;
        TextView tv;
        ProgressBar pb;
        ImageView staus_iv;
        ImageView iv;
        ImageView playBtn;
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_send_name;
        TextView tv_card_send_name;
        TextView tv_ack;
        ImageView iv_card_send_avatar;
        ImageView iv_userhead;
        LinearLayout ll_container;
        View view_unread;
		TextView tv_msg_record;

		LinearLayout lea_check;
		ImageView img_select;
		ImageView img_unselect;

    }
}
