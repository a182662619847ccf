/*
 * Runs a one-to-one or group chat screen on the Hyphenate chat SDK. It opens the conversation
 * named by the launching intent, shows its messages through MessageAdapter, and builds and sends
 * text, voice, picture, video, location, card and file messages that the user types, records or
 * picks in other screens. Those picker and settings screens report back through onActivityResult,
 * keyed by the REQUEST_CODE constants, and permission prompts resume the same actions in
 * onRequestPermissionsResult. Incoming messages, command messages and group changes arrive through
 * listeners that are registered in onResume and setUpView and removed in onStop and onDestroy, and
 * each ends by refreshing the adapter. The fields chatType, toChatUid and conversation are set in
 * setUpView and read by almost every other path, so setUpView must finish before the list, the
 * send methods or the listeners run.
 */
package com.yc.qiyeneiwai.activity.chat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;
import com.hyphenate.util.VoiceRecorder;
import com.yc.qiyeneiwai.AtFriendActivity;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.ChoiceLocationActivity;
import com.yc.qiyeneiwai.activity.ImageGridActivity;
import com.yc.qiyeneiwai.activity.SelectPicActivity;
import com.yc.qiyeneiwai.activity.group.GroupDetailsActivity;
import com.yc.qiyeneiwai.adapter.ExpressionAdapter;
import com.yc.qiyeneiwai.adapter.ExpressionPagerAdapter;
import com.yc.qiyeneiwai.adapter.MessageAdapter;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.BackgroundInfo;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.helper.AtFriendHelper;
import com.yc.qiyeneiwai.helper.GroupChangeHelper;
import com.yc.qiyeneiwai.helper.GroupDbHelper;
import com.yc.qiyeneiwai.helper.MsgDataHelper;
import com.yc.qiyeneiwai.helper.MsgFunctionHelper;
import com.yc.qiyeneiwai.helper.SetBackHelper;
import com.yc.qiyeneiwai.helper.ShortcutBadgerHelper;
import com.yc.qiyeneiwai.helper.TopExtFieldHelper;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.helper.VoicePlayClickListener;
import com.yc.qiyeneiwai.helper.hx.HXSDKHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.DisplayUtil;
import com.yc.qiyeneiwai.util.FileUtils;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.SmileUtils;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.img.PhotoBitmapUtils;
import com.yc.qiyeneiwai.view.ExpandGridView;
import com.yc.qiyeneiwai.view.MsgEditText;
import com.yc.qiyeneiwai.view.RefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 聊天界面
 */
public class ChatActivity extends ExpandBaseAcivity implements EMMessageListener, View.OnClickListener, TextWatcher, View.OnTouchListener, MessageAdapter.MenuOnLongClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Map and card
     * results are only handled when the result is RESULT_OK. The context-menu code (3) is handled
     * separately and reads RESULT_CODE_COPY or RESULT_CODE_DELETE as its result code.
     */
    private static final int REQUEST_CODE_MAP = 4;
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;//复制粘贴后发送图片
    public static final int REQUEST_CODE_CARD = 12;//选择名片
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int REQUEST_CODE_USER_DETAIL = 26;//用户资料
    public static final int REQUEST_CODE_SINGLE_DETAIL = 20;//单聊详情
    public static final int REQUEST_CODE_GROUP_DETAIL = 21;//群聊详情
    public static final int REQUEST_CODE_SELECT_VIDEO = 23;//选择录像
    public static final int REQUEST_CODE_SELECT_FILE = 24;//选择文件
    public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;//加入黑名单
    /**
     * Result codes that other screens return to this one. They share numbers with some request
     * codes (REQUEST_CODE_MAP and RESULT_CODE_OPEN are both 4), so onActivityResult must always
     * check which of the two values it is matching.
     */
    public static final int RESULT_CODE_COPY = 1;//复制
    public static final int RESULT_CODE_DELETE = 2;//删除消息
    public static final int RESULT_CODE_FORWARD = 3;//转发
    public static final int RESULT_CODE_OPEN = 4;// 打开
    public static final int RESULT_CODE_DWONLOAD = 5; // 下载
    public static final int RESULT_CODE_TO_CLOUD = 6;// 到群文件
    public static final int RESULT_CODE_EXIT_GROUP = 7;//退出群组
    public static final int RESULT_CODE_DISSOVE_GROUP = 8;//解散群组
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;//长按的消息
    /**
     * Chat type values read from the "chatType" intent extra, which defaults to CHATTYPE_SINGLE.
     * Every branch in this class treats any value other than CHATTYPE_SINGLE as a group
     * conversation, but only CHATTYPE_GROUP also gets the group listener and the GroupChat message
     * type.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
    private static final int PICTURE_PERMISSIONS_REQUEST_CODE = 28;
    /**
     * Prefix on clipboard text that marks the rest of the text as a local image path. The
     * REQUEST_CODE_COPY_AND_PASTE result strips this prefix and sends the remaining path as a
     * picture.
     */
    public static final String COPY_IMAGE = "EASEMOBIMG";
    public static int resendPos;
    /**
     * Storage permissions requested together by the file and video buttons. The result callback
     * decides its branch by the first entry only.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Both location permissions are requested together, although the location button only checks
     * ACCESS_COARSE_LOCATION before deciding whether to ask.
     */
    private static String[] PERMISSIONS_LOCATION_STORAGE = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};


    private ClipboardManager clipboard;
    private ViewPager expressionViewpager;
    private LinearLayout emojiIconContainer;
    private LinearLayout btnContainer;
    private TextView tv_press_to_speak;

    private ImageView img_emoji, img_more, img_voice, img_keybord;
    private TextView chat_title, group_member_size;
    private GroupListener groupListener;
    private Button btn_send;
    private MsgEditText mEditTextContent;
    private LinearLayout chat_back, lea_card, lea_file, lea_video, lea_location;
    private RotateAnimation animation;
    public String playMsgId;
    private File cameraFile;
    private String imgPath;
    boolean isloading;
    private RelativeLayout rela_main;
    private List<String> reslist;
    private VoiceRecorder voiceRecorder;
    private LinearLayout lea_voice, lea_set, lea_camera, lea_album, lea_zhuanfa, lea_multiselect, lea_delete, lea_input;
    private TextView tv_chat_cancel, tv_number;
    private ImageView img_rorate;
    private ListView listView;
    /**
     * Handler given to VoiceRecorder. Messages it receives are ignored. onStop clears anything
     * still queued on it.
     */
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Page size for history. Both the initial preload in onConversationInit and the
     * pull-to-refresh loads in loadMoreMsg request at most this many older messages at a time.
     */
    private final int pagesize = 20;
    /**
     * Cleared by loadMoreMsg when the stored total has been reached or when a page comes back
     * short. The refresh listener and the scroll listener stop loading once it is false.
     */
    boolean haveMoreData = true;
    private LocalBroadcastManager localBroadcastManager;
    private RefreshMsgBrocast refreshMsgBrocast;
    /**
     * Static handle to the live chat screen. initView sets it, and onDestroy clears it only if it
     * still points at this instance, so a newer screen keeps its own reference.
     */
    public static ChatActivity activityInstance = null;
    private TextView recordingHint;
    private RelativeLayout recording_container;
    private ImageView micImage;
    MessageAdapter adapter;
    EMConversation conversation;
    private boolean isShowEmoji = false;
    private String uid;
    private String mFlags;
    private View more;
    private int chatType;
    private String toChatUid;
    private String fromSearchMsgId;
    private String from;
    private boolean isMult = false;//是否是多选模式
    private boolean isFriend = true;//是否是朋友
    RefreshView swipe;

    private MenuBuilder builder;
    /**
     * Seconds elapsed in the current voice recording. It is advanced by timerRunnable and reset to
     * 0 by dealHandler and by the release or cancel of the touch.
     */
    int second = 0;
    Handler timerHandler = new Handler();
    /**
     * One-second tick for voice recording, started on ACTION_DOWN in PressToSpeakListen. It
     * reposts itself before doing any work, so it keeps ticking until dealHandler removes it.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.postDelayed(this, 1000);
            second++;
            // During the last ten seconds the recording overlay is replaced by a countdown. For
            // example, at second 51 the countdown reads 9 and at second 60 it reads 0.
            if (second >= 51 && second <= 60) {
                lea_alpha.setVisibility(View.VISIBLE);
                recording_container.setVisibility(View.GONE);
                tv_number.setText((60 - second) + "");
            }
            // At tick 61 the recording is stopped and sent automatically, as if the finger had
            // been lifted. This caps a clip at about 60 seconds.
            if (second == 61) {
                int length = voiceRecorder.stopRecoding();
                if (length > 0) {
                    if (animation != null) {
                        img_rorate.clearAnimation();
                    }
                    recording_container.setVisibility(View.GONE);
                    lea_alpha.setVisibility(View.GONE);
                    sendVoice(voiceRecorder.getVoiceFilePath(), Integer.toString(length));
                    mEditTextContent.setPressed(false);
                    // dealHandler removes the tick that was already reposted above and resets
                    // second, so the timer stops after the automatic send.
                    dealHandler();
                }
            }
        }
    };
    /**
     * Countdown overlay that shows tv_number during the last seconds of a recording. Both the
     * timer and the ACTION_MOVE handler toggle it against recording_container.
     */
    private LinearLayout lea_alpha;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Scrolls the list to the text message whose id is msgId. The adapter is re-attached before
     * setSelection so that the selected row index matches a fresh list. Non-text messages are
     * never matched, and an unknown id leaves the list unchanged.
     */
    public void setSelectToPosition(String msgId) {
        EMMessage[] messages = adapter.getMessages();
        if (messages != null && messages.length > 0) {
            for (int i = 0; i < messages.length; i++) {
                // Only TXT messages are compared, so an id that belongs to an image or file
                // message is not found here.
                if (messages[i].getType() == EMMessage.Type.TXT) {
                    if (msgId.equals(messages[i].getMsgId())) {
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                        listView.requestFocusFromTouch();
                        listView.setSelection(i);
                    }
                }
            }
        }
    }


    /**
     * Restores the saved chat background for this pair of user and peer. It reads the first
     * BackgroundInfo row stored by changeBackground and scales that image to the screen size.
     * Nothing happens when no user id is stored or no row exists.
     */
    private void setMainBackDra() {
        String uid = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The LitePal query matches on both the signed-in uid and the peer id, so each chat
        // partner or group keeps its own background.
        List<BackgroundInfo> backgroundInfos = DataSupport.where("uid = ? and friendId = ?", uid, toChatUid).find(BackgroundInfo.class);
        if (backgroundInfos != null && backgroundInfos.size() > 0) {
            imgPath = backgroundInfos.get(0).getUrl();
            SetBackHelper.setBac(imgPath, rela_main, this, DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this));
        }
    }

    /**
     * Builds the screen. It sets the layout, reads the intent extras, finds the views, prepares
     * the emoji pages, the voice recorder, the refresh broadcast and the listeners, and finally
     * calls setUpView and setMainBackDra. Those last two must run after the views exist, because
     * they fill the title area and the root background.
     */
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_chat);
        hideTitle();
        uid = SPUtil.getString(this, "USER_ID", "");
        // Initialises the Baidu map SDK with the application context before the location picker
        // can be opened from this screen.
        SDKInitializer.initialize(getApplicationContext());
        // Published here so that other classes can reach the live chat through the static field.
        // onDestroy clears it only if it still points at this instance.
        activityInstance = this;
        mFlags = getIntent().getStringExtra("RecommedAgentAdapter");
        toChatUid = getIntent().getStringExtra("userId");
        fromSearchMsgId = getIntent().getStringExtra("msgId");//从搜索到的消息界面过来，需要自滚动到指定消息
        from = getIntent().getStringExtra("from");
        lea_album = (LinearLayout) findViewById(R.id.lea_album);
        tv_number = (TextView) findViewById(R.id.tv_number);
        lea_alpha = (LinearLayout) findViewById(R.id.lea_alpha);
        lea_input = (LinearLayout) findViewById(R.id.lea_input);
        swipe = (RefreshView) findViewById(R.id.swipe);
        rela_main = (RelativeLayout) findViewById(R.id.rela_main);
        group_member_size = (TextView) findViewById(R.id.group_member_size);
        tv_chat_cancel = (TextView) findViewById(R.id.tv_chat_cancel);
        recording_container = (RelativeLayout) findViewById(R.id.recording_container);
        lea_camera = (LinearLayout) findViewById(R.id.lea_camera);
        img_rorate = (ImageView) findViewById(R.id.img_rorate);
        lea_zhuanfa = (LinearLayout) findViewById(R.id.lea_zhuanfa);
        lea_delete = (LinearLayout) findViewById(R.id.lea_delete);
        lea_multiselect = (LinearLayout) findViewById(R.id.lea_multiselect);
        lea_card = (LinearLayout) findViewById(R.id.lea_card);
        lea_file = (LinearLayout) findViewById(R.id.lea_file);
        lea_location = (LinearLayout) findViewById(R.id.lea_location);
        lea_video = (LinearLayout) findViewById(R.id.lea_video);
        lea_set = (LinearLayout) findViewById(R.id.lea_set);
        lea_voice = (LinearLayout) findViewById(R.id.lea_voice);
        img_voice = (ImageView) findViewById(R.id.img_voice);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
        chat_title = (TextView) findViewById(R.id.chat_title);
        tv_press_to_speak = (TextView) findViewById(R.id.tv_press_to_speak);
        img_emoji = (ImageView) findViewById(R.id.img_emoji);
        img_more = (ImageView) findViewById(R.id.img_more);
        listView = (ListView) findViewById(R.id.list);
        mEditTextContent = (MsgEditText) findViewById(R.id.et_sendmessage);
        chat_back = (LinearLayout) findViewById(R.id.chat_back);
        img_keybord = (ImageView) findViewById(R.id.img_keybord);
        btn_send = (Button) findViewById(R.id.btn_send);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        more = (View) findViewById(R.id.more);
        // One full counter-clockwise turn around the image centre every 2000 ms, repeated without
        // end. It spins img_rorate while a voice clip is recording and is cleared when recording
        // stops or is cancelled.
        animation = new RotateAnimation(
                0f, -360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setDuration(2000);
        // Thirty-five emoji names, ee_1 to ee_35, split by getGridChildView into a 20-item page
        // and a 15-item page. Each page also gets a delete key.
        reslist = getExpressionRes(35);
        List<View> views = new ArrayList<>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        // The recorder reports through micImageHandler, which ignores its messages. Progress is
        // shown instead by the rotating image and the timer.
        voiceRecorder = new VoiceRecorder(micImageHandler);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        refreshMsgBrocast = new RefreshMsgBrocast();
        // LocalBroadcastManager receiver for the "com.qynw.refresh" action. It clears the shown
        // messages when the broadcast names this chat, and is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.qynw.refresh");
        localBroadcastManager.registerReceiver(refreshMsgBrocast, intentFilter);
        img_voice.setOnClickListener(this);
        lea_album.setOnClickListener(this);
        lea_delete.setOnClickListener(this);
        lea_zhuanfa.setOnClickListener(this);
        lea_camera.setOnClickListener(this);
        lea_card.setOnClickListener(this);
        lea_file.setOnClickListener(this);
        lea_set.setOnClickListener(this);
        lea_location.setOnClickListener(this);
        lea_video.setOnClickListener(this);
        lea_voice.setOnClickListener(this);
        img_emoji.setOnClickListener(this);
        mEditTextContent.setOnClickListener(this);
        img_more.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        chat_back.setOnClickListener(this);
        tv_chat_cancel.setOnClickListener(this);
        img_keybord.setOnClickListener(this);
        listView.setOnTouchListener(this);
        // MyInputFilter watches typed text so that typing "@" in a group chat opens the member
        // picker. The filter returns the input unchanged, so the "@" still appears in the box.
        mEditTextContent.setFilters(new InputFilter[]{new MyInputFilter()});
        //假如是群聊，输入@自动启动群成员界面
        tv_press_to_speak.setOnTouchListener(new PressToSpeakListen());
        mEditTextContent.addTextChangedListener(this);
        // Counts raw touch events on the input box. Every second event hides the attachment panel
        // and shows the keyboard, so a plain tap (DOWN then UP) acts on its UP event. Returning
        // false lets the EditText still handle the touch itself.
        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
            int touch_flag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch_flag++;
                if (touch_flag == 2) {
                    touch_flag = 0;
                    more.setVisibility(View.GONE);
                    KeyBordUtil.showKeyboard(true, ChatActivity.this);
                }
                return false;
            }
        });
        // Pull-to-refresh loads older history. It stops the spinner immediately when a load is
        // already running or when haveMoreData is false.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setCacheColorHint(Color.TRANSPARENT);
                if (isloading) {
                    swipe.setRefreshing(false);
                    return;
                }
                // When the screen was opened from a search result (a msgId extra was passed), the
                // search branch is taken instead of the normal paged load.
                if (haveMoreData) {
                    if (fromSearchMsgId == null)
                        loadMoreMsg();
                    else {
                        loadSearchMoreMsg();
                    }
                } else {
                    swipe.setRefreshing(false);
                }
            }
        });
        // setUpView sets chatType, toChatUid and conversation, which the background lookup that
        // follows and every later send depend on.
        setUpView();
        setMainBackDra();
    }

    /**
     * Works out which conversation this is from the intent and wires up its data. Single chats use
     * the "userId" extra and check friendship. Group chats use the "groupId" extra and may add a
     * group change listener. Then the conversation is opened and the list is built, in that order.
     */
    private void setUpView() {
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The window resizes for the soft keyboard, and the keyboard starts hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        if (chatType == CHATTYPE_SINGLE) { // 单聊
            toChatUid = getIntent().getStringExtra("userId");
            isFriend = Friends.firendOrOrag(toChatUid, uid);
            group_member_size.setVisibility(View.GONE);
        } else { // 群聊
            // For group chats the "groupId" extra replaces the "userId" value that initView stored
            // in toChatUid.
            toChatUid = getIntent().getStringExtra("groupId");
            // The group settings entry is prepared only when no "from" extra was passed.
            if (TextUtils.isEmpty(from)) {
                GroupDbHelper.dealGroupSet(toChatUid,lea_set,this);
            }
            // Chat rooms (CHATTYPE_CHATROOM) take the group branch above, but they do not register
            // the group change listener.
            if (chatType == CHATTYPE_GROUP) {//群聊可以监听群聊解散，人员变动等操作
                this.onGroupViewCreation();
            }
        }
        // 获取当前conversation对象
        this.onConversationInit();
        this.onListViewCreation();
    }

    /**
     * Opens or creates the local Hyphenate conversation, clears multi-select marks, marks
     * everything read and updates the launcher badge. It then makes sure up to one page of history
     * is in memory before the list is attached.
     */
    protected void onConversationInit() {
        if (chatType == CHATTYPE_SINGLE) {
            // The third argument asks the SDK to create the conversation if none exists yet, so a
            // first chat with someone still gets a conversation object.
            conversation = EMClient.getInstance().chatManager().getConversation(toChatUid, EMConversation.EMConversationType.Chat, true);
        } else {
            conversation = EMClient.getInstance().chatManager().getConversation(toChatUid, EMConversation.EMConversationType.GroupChat, true);
        }
        if (conversation == null) {
            AppUtil.showToast(this, "无法发起会话");
            finish();
        }
        //将消息都变为未选中状态
        MsgFunctionHelper.msgMultiUnSelect(conversation);
        // Opening the chat counts as reading it. ShortcutBadgerHelper then refreshes the unread
        // badge to match.
        conversation.markAllMessagesAsRead();
        ShortcutBadgerHelper.setReadFromChat(this);
        List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;
        // Preloads only when memory holds fewer messages than the database and fewer than one
        // page. For example, with 3 in memory and 100 stored, it loads 20 messages older than the
        // oldest of the 3. With none in memory, msgId stays null and the load starts from the
        // newest stored message.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pagesize);
        }
    }

    /**
     * Creates the adapter for this peer with multi-select off and hooks up long-press menus and
     * the history scroll listener. Attaching the adapter is delayed so that the conversation
     * preload is already in place.
     */
    protected void onListViewCreation() {
        adapter = new MessageAdapter(this, toChatUid, mFlags, isFriend);
        // 设置adapter
        adapter.setMultFlag(false);
        adapter.setMenuOnLongClickListener(this);
        listView.setOnScrollListener(new ListScrollListener());
        // After 50 ms the list shows either the newest message or, when opened from a search, the
        // message with fromSearchMsgId.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
                if (TextUtils.isEmpty(fromSearchMsgId))
                    adapter.refreshSelectLast();
                else
                    adapter.refreshMsgIdTo(fromSearchMsgId);
            }
        }, 50);
    }

    /**
     * Registers the group listener with the SDK's group manager. onDestroy removes it only when
     * groupListener was set here.
     */
    protected void onGroupViewCreation() {
        groupListener = new GroupListener();
        EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
    }

    /**
     * Central handler for results from every screen started here. Leaving or dissolving a group is
     * checked first, on any request. Context-menu results are read from the result code, and every
     * other feature is handled only when the result is RESULT_OK, by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a group was left or dissolved, the local conversation and its messages are deleted
        // before the screen closes. Processing of the result still continues below.
        if (resultCode == RESULT_CODE_EXIT_GROUP || resultCode == RESULT_CODE_DISSOVE_GROUP) {
            EMClient.getInstance().chatManager().deleteConversation(toChatUid, true);
            finish();
        }
        if (requestCode == REQUEST_CODE_GROUP_DETAIL && resultCode == 24) {
            //改群名要更新标题
            UserDbHelper.setMsgGroupName(this, toChatUid,chat_title);
        }
        // Results from the message context menu carry the tapped row in the "position" extra. The
        // copy branch assumes the message has a text body.
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) { // 复制消息或者删除消息
            switch (resultCode) {
                case RESULT_CODE_COPY: // 复制消息
                    EMMessage copyMsg = adapter.getItem(data.getIntExtra("position", -1));
                    clipboard.setText(((EMTextMessageBody) copyMsg.getBody()).getMessage());
                    break;
                case RESULT_CODE_DELETE: // 删除消息
                    // Removes the message from the conversation and then has the adapter seek to
                    // the row above it. For example, deleting position 7 seeks to 6.
                    EMMessage deleteMsg = adapter.getItem(data.getIntExtra("position", -1));
                    conversation.removeMessage(deleteMsg.getMsgId());
                    adapter.refreshSeekTo(data.getIntExtra("position", adapter.getCount()) - 1);
                    break;
                default:
                    break;
            }
        }
        // Only successful results reach the feature handlers below. A cancelled picker does
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MAP: // 地图
                    // Missing coordinates default to 0. Sending still depends on the address check
                    // below.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String locationAddress = data.getStringExtra("address");
                    String name = data.getStringExtra("name");
                    // A non-empty address is required before sending, but the message body carries
                    // the place's "name" extra through the last parameter of sendLocationMsg. The
                    // imagePath argument is empty.
                    if (locationAddress != null && !locationAddress.equals("")) {
                        sendLocationMsg(latitude, longitude, "", name);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.unable_to_get_loaction), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Request 14 is the single-message forward started from the long-press menu. On
                // success the list jumps to the newest message.
                case 14: // 单条消息转发
                    adapter.refreshSelectLast();
                    break;
                case REQUEST_CODE_LOCAL: // 发送本地图片
                    // Sends each non-empty path from the picker's "paths" list as its own image
                    // message. Unlike sendText, this path hands each message to the chat manager's
                    // sendMessage as well as inserting it into the conversation.
                    if (data != null) {
                        List<String> pics = (List<String>) data.getSerializableExtra("paths");
                        if (pics == null) return;
                        for (int i = 0; i < pics.size(); i++) {
                            String path = pics.get(i);
                            if (!TextUtils.isEmpty(path)) {
                                EMMessage emm = EMMessage.createImageSendMessage(path, true, toChatUid);
                                if (chatType == CHATTYPE_GROUP)
                                    emm.setChatType(EMMessage.ChatType.GroupChat);
                                EMClient.getInstance().chatManager().sendMessage(emm);
                                conversation.insertMessage(emm);
                            }
                        }
                        // After 50 ms the adapter is re-attached once for all the pictures and the
                        // list scrolls to the last one. RESULT_OK is then set for whoever started
                        // this screen.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                                adapter.refreshSelectLast();
                                setResult(RESULT_OK);
                            }
                        }, 50);
                    }
                    break;
                case REQUEST_CODE_SINGLE_DETAIL:
                    if (data != null) {
                        setChatDetail(data);
                    }
                    break;
                case REQUEST_CODE_GROUP_DETAIL:
                    if (data != null) {
                        setChatDetail(data);
                    }
                    break;
                case REQUEST_CODE_CARD:
                    more.setVisibility(View.GONE);
                    sendCardMsg(data.getStringExtra("id"), data.getStringExtra("nickname"), data.getStringExtra("photo"));
                    break;
                // Reads the photo written to cameraFile by takePhoto. Nothing is sent if the
                // camera app left no file.
                case REQUEST_CODE_CAMERA:
                    adapter.refreshSelectLast();
                    if (null != cameraFile && cameraFile.exists()) {
                        String imgPath = cameraFile.getAbsolutePath();
                        if (TextUtils.isEmpty(imgPath)) {
                            return;
                        }
                        // A non-zero rotation read from the photo file means it is rotated first,
                        // and the corrected copy at the returned path is sent instead of the
                        // original.
                        int degree = PhotoBitmapUtils.readPictureDegree(imgPath);
                        if (degree == 0) {
                            sendPicture(cameraFile.getAbsolutePath());
                        } else {
                            //需要旋转的照片先转正再发送
                            String filePath = PhotoBitmapUtils.amendRotatePhoto(imgPath, this);
                            sendPicture(filePath);
                        }
                    }
                    break;
                case REQUEST_CODE_SELECT_VIDEO: // 发送本地选择的视频
                    // The picker gives the duration in milliseconds under "dur" and the file path
                    // under "path". A missing duration becomes 0.
                    int duration = data.getIntExtra("dur", 0);
                    String videoPath = data.getStringExtra("path");
                    // A thumbnail file named "thvideo" plus the current time in milliseconds is
                    // written into the SDK's image directory for each video sent.
                    File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                    Bitmap bitmap = null;
                    Bitmap thumbnail = null;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
                        //缩放到460x460
                        bitmap = Bitmap.createScaledBitmap(thumbnail, 460, 460, true);
                        // The scaled frame is saved as a JPEG at quality 100 before the message is
                        // built, so the thumbnail path exists when sendVideo references it.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        // The duration is converted to whole seconds. For example, 12500 ms
                        // becomes 12.
                        sendVideo(videoPath, file.getAbsolutePath(), duration / 1000, new File(videoPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastShort("视频发送失败");
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (bitmap != null && !bitmap.isRecycled())
                            bitmap.recycle();
                        if (thumbnail != null && !thumbnail.isRecycled())
                            thumbnail.recycle();
                    }
                    break;
                // The file picker returns a URI that sendFile turns into a path before checking
                // it.
                case REQUEST_CODE_SELECT_FILE: // 发送选择的文件
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendFile(uri);
                        }
                    }
                    break;
                // Reads the message at the returned position and moves its sender onto the SDK
                // blacklist on a background thread.
                case REQUEST_CODE_ADD_TO_BLACKLIST: // 移入黑名单
                    EMMessage deleteMsg = adapter.getItem(data.getIntExtra("position", -1));
                    String s = deleteMsg.getFrom();
                    addUserToBlacklist(s);
                    break;
                // In a group chat, returning successfully from a user's profile closes this chat
                // as well.
                case REQUEST_CODE_USER_DETAIL: // 查看用户资料
                    if (chatType == CHATTYPE_GROUP)
                        finish();
                    break;
                // Pasting sends a picture only when the clipboard text starts with COPY_IMAGE. Any
                // other clipboard text is ignored here.
                case REQUEST_CODE_COPY_AND_PASTE: // 粘贴
                    if (!TextUtils.isEmpty(clipboard.getText())) {
                        String pasteText = clipboard.getText().toString();
                        // For example, COPY_IMAGE followed by "/sdcard/a.jpg" sends
                        // "/sdcard/a.jpg". replace removes every occurrence of the prefix, not
                        // just the leading one.
                        if (pasteText.startsWith(COPY_IMAGE)) {
                            // 把图片前缀去掉，还原成正常的path
                            sendPicture(pasteText.replace(COPY_IMAGE, ""));
                        }
                    }
                    break;
                // The member picker opened by MyInputFilter returns the chosen members under
                // "members". AtFriendHelper writes them into the input box.
                case REQUEST_CODE_AT_FRIEND:
                    if (data != null) {
                        List<String> results = (List<String>) data.getSerializableExtra("members");
                        AtFriendHelper.setAtFriendText(results, this, mEditTextContent);
                    }
                    break;
                // Results for request codes 33 and 34 both leave multi-select mode and scroll to
                // the newest message.
                case 33:
                    setMultCancel();
                    adapter.refreshSelectLast();
                    break;
                case 34:
                    setMultCancel();
                    adapter.refreshSelectLast();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the "action" returned by the single or group settings screen. Unknown actions do
     * nothing. The value is passed through StringUtils.formatString before the switch.
     */
    private void setChatDetail(Intent data) {
        String action = StringUtils.formatString(data.getStringExtra("action"));
        switch (action) {
            // An empty image path resets the chat to a plain grey background. Otherwise the new
            // image is stored and shown by changeBackground.
            case "background":
                String bgImg = data.getStringExtra("imgPath");
                if (TextUtils.isEmpty(bgImg)) {
                    rela_main.setBackground(null);
                    rela_main.setBackgroundColor(Color.parseColor("#EBEBEB"));
                } else {
                    changeBackground(bgImg);
                }
                break;
            case "refresh":
                // The settings screen reports that history was cleared, so only the adapter is
                // emptied here.
                adapter.clearAllMessage();      //清除某一单个用户或群组聊天记录的所有消息
                break;
            case "close":
                finish();
                break;
            // Jumps to a message chosen in settings. setSelectToPosition only finds text messages.
            case "scroll":
                String seekId = data.getStringExtra("msgId");
                if (!TextUtils.isEmpty(seekId))
                    setSelectToPosition(seekId);
                break;
        }
    }

    /**
     * Stores filePath as this chat's background and shows it. It updates every matching
     * BackgroundInfo row when one exists, otherwise it inserts a new row. Only the insert path
     * shows a success or failure toast.
     */
    private void changeBackground(String filePath) {
        String uid = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        List<BackgroundInfo> backgroundInfos = DataSupport.where("uid = ? and friendId = ?", uid, toChatUid).find(BackgroundInfo.class);
        // Updating by uid and friendId keeps at most one background value per pair, even if
        // duplicate rows exist.
        if (backgroundInfos.size() > 0) {
            //更新
            ContentValues contentValues = new ContentValues();
            contentValues.put("url", filePath);
            DataSupport.updateAll(BackgroundInfo.class, contentValues, "uid = ? and friendId = ?", uid, toChatUid);
            SetBackHelper.setBac(filePath, rela_main, this, DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this));
        } else {
            //保存
            BackgroundInfo backgroundInfo = new BackgroundInfo();
            backgroundInfo.setFriendId(toChatUid);
            backgroundInfo.setUid(uid);
            backgroundInfo.setUrl(filePath);
            // The background is applied only after a successful insert, so a failed save leaves
            // the old background on screen.
            boolean save = backgroundInfo.save();
            if (save) {
                SetBackHelper.setBac(filePath, rela_main, this, DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this));
                AppUtil.showToast(this, "聊天背景修改成功");
            } else {
                AppUtil.showToast(this, "聊天背景修改失败");
            }
        }
    }

    //取消多选
    public void setMultCancel() {
        isMult = false;
        chat_back.setVisibility(View.VISIBLE);
        tv_chat_cancel.setVisibility(View.GONE);
        lea_input.setVisibility(View.VISIBLE);
        lea_multiselect.setVisibility(View.GONE);
        lea_set.setVisibility(View.VISIBLE);
        // Clears the selection marks on every message so that a later multi-select session starts
        // empty. The adapter then leaves its multi-select layout.
        MsgFunctionHelper.msgMultiUnSelect(conversation);
        adapter.setMultFlag(false);
    }

    /**
     * Routes every click registered in initView. Each panel button hides the keyboard and the
     * attachment panel before starting its picker. Permission-gated buttons (location, file,
     * video, camera, album) ask first and resume from onRequestPermissionsResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_back:
                KeyBordUtil.showKeyboard(false, this);
                finish();
                break;
            case R.id.tv_chat_cancel:
                setMultCancel();
                adapter.refresh();
                break;
            case R.id.btn_send:
                // When the input holds no @-mentioned user ids, the text goes out as a plain
                // message. Otherwise AtFriendHelper builds the mention message and clears the box.
                String msg = mEditTextContent.getText().toString();
                if (TextUtils.isEmpty(mEditTextContent.getUserIdString()))
                    sendText(msg);
                else {
                    AtFriendHelper.sendAtMessage(mEditTextContent.getUserIdString(), conversation, chatType, toChatUid, msg, mEditTextContent, this, adapter);
                }
                break;
            // Switches from voice mode back to typing. The 10 ms delay lets the focus request run
            // after the visibility changes and the keyboard call.
            case R.id.img_keybord:
                mEditTextContent.setFocusable(true);
                more.setVisibility(View.GONE);
                img_keybord.setVisibility(View.GONE);
                img_voice.setVisibility(View.VISIBLE);
                tv_press_to_speak.setVisibility(View.GONE);
                mEditTextContent.setVisibility(View.VISIBLE);
                KeyBordUtil.showKeyboard(true, this);
                // 点击编辑框获取焦点
                mEditTextContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEditTextContent.requestFocus();
                    }
                }, 10);
                break;
            // Toggles the emoji pages inside the panel. isShowEmoji remembers which state the
            // panel is in, and the voice button is hidden in both cases.
            case R.id.img_emoji: //下面是表情
                KeyBordUtil.showKeyboard(false, this);
                tv_press_to_speak.setVisibility(View.GONE);
                mEditTextContent.setVisibility(View.VISIBLE);
                img_voice.setVisibility(View.VISIBLE);
                img_keybord.setVisibility(View.GONE);
                if (isShowEmoji) {
                    btnContainer.setVisibility(View.VISIBLE);
                    emojiIconContainer.setVisibility(View.GONE);
                    more.setVisibility(View.GONE);
                    isShowEmoji = false;
                } else {
                    more.setVisibility(View.VISIBLE);
                    btnContainer.setVisibility(View.GONE);
                    emojiIconContainer.setVisibility(View.VISIBLE);
                    isShowEmoji = true;
                }
                break;
            // Tapping the box hides the panel and resets isShowEmoji, so the next emoji tap opens
            // the pages again.
            case R.id.et_sendmessage:
                KeyBordUtil.showKeyboard(true, this);
                more.setVisibility(View.GONE);
                isShowEmoji = false;
                break;
            // Enters voice mode: the input box is swapped for the press-to-speak bar that
            // PressToSpeakListen handles.
            case R.id.img_voice:
                more.setVisibility(View.GONE);
                KeyBordUtil.showKeyboard(false, this);
                img_voice.setVisibility(View.GONE);
                img_keybord.setVisibility(View.VISIBLE);
                tv_press_to_speak.setVisibility(View.VISIBLE);
                mEditTextContent.setVisibility(View.GONE);
                break;
            // more() decides whether the panel opens, switches from emoji to buttons, or closes.
            case R.id.img_more:
                KeyBordUtil.showKeyboard(false, this);
                isShowEmoji = false;
                tv_press_to_speak.setVisibility(View.GONE);
                mEditTextContent.setVisibility(View.VISIBLE);
                img_keybord.setVisibility(View.GONE);
                img_voice.setVisibility(View.VISIBLE);
                more();
                break;
            // Opens the settings screen for this chat. Its result comes back through
            // setChatDetail. Group settings open only when the local group table has this group
            // for the signed-in user.
            case R.id.lea_set:
                KeyBordUtil.showKeyboard(false, this);
                more.setVisibility(View.GONE);
                if (chatType == CHATTYPE_SINGLE)
                    startActivityForResult(new Intent(this, SingleChatSetActivity.class).putExtra("friendId", toChatUid), REQUEST_CODE_SINGLE_DETAIL);
                else if (chatType == CHATTYPE_GROUP) {
                    if (GroupDbHelper.findOne(toChatUid, uid) != null) {
                        startActivityForResult(new Intent(this, GroupDetailsActivity.class).putExtra("groupId", toChatUid), REQUEST_CODE_GROUP_DETAIL);
                    }
                }
                break;
            case R.id.lea_location:
                // Only coarse location is checked, but both location permissions are requested. On
                // grant, REQUEST_APP_LOCATION opens the picker.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION_STORAGE, REQUEST_APP_LOCATION);
                } else {
                    more.setVisibility(View.GONE);
                    KeyBordUtil.showKeyboard(false, this);
                    startActivityForResult(new Intent(this, ChoiceLocationActivity.class), REQUEST_CODE_MAP);
                }
                break;
            case R.id.lea_card:
                KeyBordUtil.showKeyboard(false, this);
                more.setVisibility(View.GONE);
                startActivityForResult(new Intent(this, ChoiceCardActivity.class), REQUEST_CODE_CARD);
                break;
            // File sending needs write access to external storage. On grant,
            // REQUEST_FILE_PERMISSION_CODE continues to selectFileFromLocal.
            case R.id.lea_file:
                int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_FILE_PERMISSION_CODE);
                } else {
                    selectFileFromLocal();
                }
                break;
            // The video picker is gated on write access to storage. The permission callback opens
            // the same picker on grant.
            case R.id.lea_video:
                int res = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (res != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_VEDIO_PERMISSION_CODE);
                } else {
                    KeyBordUtil.showKeyboard(false, this);
                    more.setVisibility(View.GONE);
                    startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_SELECT_VIDEO);
                }
                break;
            case R.id.lea_camera:
                selectPicFromCamera();
                break;
            case R.id.lea_album:
                selectPicFromLocal();
                break;
            // Forwarding and deleting act on the messages marked as selected while in multi-select
            // mode.
            case R.id.lea_zhuanfa:
                MsgFunctionHelper.msgTransmit(this, conversation, chatType);
                break;
            case R.id.lea_delete:
                MsgFunctionHelper.msgMultiDelete(conversation, this, adapter);
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls to the newest row after messages arrive. It does nothing before onListViewCreation
     * has created the adapter.
     */
    private void refreshUIWithNewMessage() {
        if (adapter == null) {
            return;
        }
        //刷新聊天界面
        adapter.refreshSelectLast();
    }

    /**
     * Refreshes the adapter on the UI thread, because SDK callbacks such as read receipts may
     * arrive on other threads.
     */
    private void refreshUI() {
        if (adapter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.refresh();
            }
        });
    }

    /**
     * Checks camera access and then calls takePhoto. On Android M and later it uses runtime
     * permissions. Older versions have no runtime prompt, so opening the camera briefly serves as
     * the test, and a failure there shows a toast instead.
     */
    public void selectPicFromCamera() {
        // Camera and storage are asked for together. On grant, CAMERA_PERMISSIONS_REQUEST_CODE
        // calls takePhoto.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        CAMERA_PERMISSIONS_REQUEST_CODE);
            } else {
                takePhoto();
            }
        } else {
            // The camera opened for the check is released in finally, whether or not the check
            // succeeded.
            Camera camera = null;
            try {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
                takePhoto();
            } catch (Exception e) {
                AppUtil.showToast(this, "请打开拍照权限!");
            } finally {
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //使用系统相机拍照
    private void takePhoto() {
        // Taking a photo needs external storage. Without it a toast is shown and no camera app is
        // started.
        if (!AppUtil.isExitsSdcard()) {
            Toast.makeText(this.getApplicationContext(), "请打开SD卡权限", Toast.LENGTH_SHORT).show();
            return;
        }
        KeyBordUtil.showKeyboard(false, this);
        more.setVisibility(View.GONE);
        // The file name is the stored nickname followed by the current time in milliseconds and
        // ".jpg", inside the SDK's image directory. The field keeps the path so that the
        // REQUEST_CODE_CAMERA result can find the photo.
        cameraFile = new File(PathUtil.getInstance().getImagePath(), SPUtil.getString(this, "USER_NICKNAME", "") + System.currentTimeMillis() + ".jpg");
        // The image directory is created first so that the camera app can write into it.
        cameraFile.getParentFile().mkdirs();
        // EXTRA_OUTPUT makes the camera app write the full photo to cameraFile instead of
        // returning a small thumbnail.
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
    }

    /**
     * Opens the system picker for any openable file type. The returned URI is handled as
     * REQUEST_CODE_SELECT_FILE.
     */
    private void selectFileFromLocal() {
        more.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * Both read and write storage access are required before the album opens. On grant,
     * PICTURE_PERMISSIONS_REQUEST_CODE continues to openAlbum.
     */
    public void selectPicFromLocal() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PICTURE_PERMISSIONS_REQUEST_CODE);
        } else {
            openAlbum();
        }
    }

    /**
     * Starts the in-app picture picker, whose selected paths come back as REQUEST_CODE_LOCAL.
     */
    private void openAlbum() {
        KeyBordUtil.showKeyboard(false, this);
        more.setVisibility(View.GONE);
        startActivityForResult(new Intent(this, SelectPicActivity.class), REQUEST_CODE_LOCAL);
    }

    /**
     * Resumes the action that asked for permission. Each case decides by the first grant result
     * only. The microphone request from PressToSpeakListen uses request code 0, which falls into
     * default, so the user presses again after granting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    showToastShort("请打开拍照权限!");
                }
                break;
            case PICTURE_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    showToastShort("请打开SD卡权限!");
                }
                break;
            case REQUEST_APP_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    more.setVisibility(View.GONE);
                    KeyBordUtil.showKeyboard(false, this);
                    startActivityForResult(new Intent(this, ChoiceLocationActivity.class), REQUEST_CODE_MAP);
                } else {
                    Toast.makeText(this, "请打开定位权限", Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_FILE_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectFileFromLocal();
                } else {
                    Toast.makeText(this, "请打开文件读取权限", Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_VEDIO_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    more.setVisibility(View.GONE);
                    KeyBordUtil.showKeyboard(false, this);
                    startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_SELECT_VIDEO);

                } else {
                    Toast.makeText(this, "请打开文件读取权限", Toast.LENGTH_LONG).show();

                }

                break;
            default:
                break;
        }
    }


    /**
     * Builds a text message for toChatUid and inserts it into the local conversation, then scrolls
     * to it, clears the input box and sets RESULT_OK. Empty text is ignored, so pressing send on
     * an empty box does nothing.
     */
    private void sendText(String content) {
        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            if (chatType == CHATTYPE_GROUP)
                message.setChatType(EMMessage.ChatType.GroupChat);
            message.addBody(new EMTextMessageBody(content));
            message.setTo(toChatUid);
            message.setAttribute("em_force_notification", true);//强制推送
            conversation.insertMessage(message);
            // Records the send time for this conversation through TopExtFieldHelper. Every send
            // method here does the same after inserting its message.
            TopExtFieldHelper.updateTopTimeFromSendMsg(conversation.conversationId());
            adapter.refreshSelectLast();
            mEditTextContent.setText("");
            mEditTextContent.setCursorVisible(true);
            // RESULT_OK tells whoever started this screen that something was sent.
            setResult(RESULT_OK);
        }
    }

    /**
     * Sends a recorded clip. The second parameter carries the recorded length as a decimal string,
     * which is parsed back to an int for the voice body. A missing file is skipped, and any
     * exception while building the message is only logged.
     */
    private void sendVoice(String filePath, String fileName) {
        if (!(new File(filePath).exists())) {
            return;
        }
        try {
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            if (chatType == CHATTYPE_GROUP)
                message.setChatType(EMMessage.ChatType.GroupChat);
            message.setTo(toChatUid);
            message.setAttribute("em_force_notification", true);//强制推送
            // For example, a 7-second recording arrives as "7" and becomes a body length of 7.
            int len = Integer.parseInt(fileName);
            EMVoiceMessageBody body = new EMVoiceMessageBody(new File(filePath), len);
            message.addBody(body);
            conversation.insertMessage(message);
            TopExtFieldHelper.updateTopTimeFromSendMsg(conversation.conversationId());
            adapter.refreshSelectLast();
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one image message by path. The message goes to the chat manager and is inserted into
     * the conversation. Only the adapter is re-attached afterwards: there is no refreshSelectLast
     * call here.
     */
    private void sendPicture(final String filePath) {
        EMMessage message = EMMessage.createImageSendMessage(filePath, true, toChatUid);
        if (chatType == CHATTYPE_GROUP)
            message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(message);
        conversation.insertMessage(message);
        TopExtFieldHelper.updateTopTimeFromSendMsg(conversation.conversationId());
        // The adapter is re-attached 50 ms later so that the list rebuilds with the new message.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
                setResult(RESULT_OK);
            }
        }, 50);
    }

    /**
     * Inserts a video message whose body holds the video path, the thumbnail path, the length in
     * seconds and the file size in bytes read from videoFile. After 100 ms the list is re-attached
     * and scrolled to the end.
     */
    private void sendVideo(String filePath, String thumbPath, int length, File videoFile) {
        try {
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
            if (chatType == CHATTYPE_GROUP)
                message.setChatType(EMMessage.ChatType.GroupChat);
            message.setTo(toChatUid);
            message.setAttribute("em_force_notification", true);//强制推送
            EMVideoMessageBody body = new EMVideoMessageBody(filePath, thumbPath, length, videoFile.length());
            message.addBody(body);
            conversation.insertMessage(message);
            TopExtFieldHelper.updateTopTimeFromSendMsg(conversation.conversationId());
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    adapter.refreshSelectLast();
                    setResult(RESULT_OK);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a location message for the chosen coordinates. The last parameter becomes the body's
     * address text, and imagePath is not used in the body.
     */
    private void sendLocationMsg(double latitude, double longitude, String imagePath, String locationAddress) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
        if (chatType == CHATTYPE_GROUP)
            message.setChatType(EMMessage.ChatType.GroupChat);
        EMLocationMessageBody locBody = new EMLocationMessageBody(locationAddress, latitude, longitude);
        message.addBody(locBody);
        message.setTo(toChatUid);
        message.setAttribute("em_force_notification", true);//强制推送
        conversation.insertMessage(message);
        TopExtFieldHelper.updateTopTimeFromSendMsg(conversation.conversationId());
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
                adapter.refreshSelectLast();
                setResult(RESULT_OK);
            }
        }, 100);
    }

    /**
     * Sends a contact card as a text message. A fixed text body is shown as a fallback, and the
     * card data travels in attributes: "is_card" set to true and "card" holding JSON with id,
     * nickname and photo. createMenuView reads "is_card" to pick the card menus.
     */
    private void sendCardMsg(String userId, String nickName, String photo) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatType == CHATTYPE_GROUP)
            message.setChatType(EMMessage.ChatType.GroupChat);

        JSONObject cardJSON = new JSONObject();
        try {
            cardJSON.put("id", userId);
            cardJSON.put("nickname", nickName);
            cardJSON.put("photo", photo);
            EMTextMessageBody body = new EMTextMessageBody("名片");
            message.addBody(body);
            // Unlike the other send methods, this one does not set the em_force_notification
            // attribute.
            message.setAttribute("is_card", true);
            message.setAttribute("card", cardJSON.toString());
            message.setTo(toChatUid);
            conversation.insertMessage(message);
            TopExtFieldHelper.updateTopTimeFromSendMsg(conversation.conversationId());
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    adapter.refreshSelectLast();
                    setResult(RESULT_OK);
                }
            }, 100);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Turns the picked URI into a local file and sends it as a file message. Missing, empty,
     * zero-length or oversized files are rejected with a toast before any message is built.
     */
    private void sendFile(Uri uri) {
        String filePath = null;
        // A file: URI already holds the path. Other schemes, such as content: URIs, go through
        // FileUtils.getPath.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        } else {
            filePath = FileUtils.getPath(this, uri);
        }
        if (TextUtils.isEmpty(filePath)) {
            String st = getResources().getString(R.string.File_does_not_exist);
            Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            String st7 = getResources().getString(R.string.File_does_not_exist);
            Toast.makeText(getApplicationContext(), st7, Toast.LENGTH_SHORT).show();
            return;
        }
        //不能发送大于10M的文件
        if (file.length() > 10 * 1024 * 1024) {
            String st6 = getResources().getString(R.string.The_file_is_not_greater_than_10_m);
            Toast.makeText(getApplicationContext(), st6, Toast.LENGTH_SHORT).show();
            return;
        }
        // The size limit just above is 10 × 1024 × 1024 = 10,485,760 bytes. Empty files are
        // refused as well.
        if (file.length() == 0) {
            Toast.makeText(this, "文件长度不能为0", Toast.LENGTH_SHORT).show();
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
        if (chatType == CHATTYPE_GROUP)
            message.setChatType(EMMessage.ChatType.GroupChat);
        message.setTo(toChatUid);
        message.setAttribute("em_force_notification", true);//强制推送
        EMNormalFileMessageBody body = new EMNormalFileMessageBody(new File(filePath));
        message.addBody(body);
        conversation.insertMessage(message);
        TopExtFieldHelper.updateTopTimeFromSendMsg(conversation.conversationId());
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.setAdapter(adapter);
                adapter.refreshSelectLast();
                setResult(RESULT_OK);
            }
        }, 100);
    }


    /**
     * Cycles the attachment panel. When it is hidden, it opens on the function buttons. When it is
     * showing emoji, it switches to the buttons. When it is already showing the buttons, it
     * closes.
     */
    private void more() {
        if (more.getVisibility() == View.GONE) {
            more.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
            emojiIconContainer.setVisibility(View.GONE);
        } else {
            if (emojiIconContainer.getVisibility() == View.VISIBLE) {
                emojiIconContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.VISIBLE);
                img_emoji.setVisibility(View.VISIBLE);
            } else {
                more.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Handles new messages from the SDK. For each one it applies revokes, group renames and group
     * invites, and refocuses the input if the message belongs to this chat. After the loop the
     * list scrolls to the newest message.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (final EMMessage message : messages) {
            String username = null;
            // 群组消息
            if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                // Group and chat-room messages are keyed by their target group, and single-chat
                // messages by their sender, so username can be compared with toChatUid either way.
                username = message.getTo();
            } else {
                // 单聊消息
                username = message.getFrom();
            }
            try {
                //是否是撤回消息
                boolean isRevokeMsg = message.getBooleanAttribute("IS_REVOKE_MSG", false);
                if (isRevokeMsg) {
                    String msgId = message.getStringAttribute("msgId");
                    EMMessage revokedMsg = conversation.getMessage(msgId, false);
                    // A revoke removes the named message only when it has the same sender as the
                    // revoke notice, so one user cannot remove another user's message this way.
                    if (revokedMsg != null && revokedMsg.getFrom() != null && revokedMsg.getFrom().equals(message.getFrom())) {
                        conversation.removeMessage(msgId);
                    }
                }
                //是否是群改名
                boolean isGroupNane = message.getBooleanAttribute("isGroupName", false);
                if (isGroupNane) {
                    final String groupName = message.getStringAttribute("groupName");
                    final String groupId = message.getStringAttribute("groupId");
                    // The title changes only if the renamed group is the one open here. The change
                    // runs on the UI thread because this callback comes from the SDK.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (groupId.equals(toChatUid)) {
                                chat_title.setText(groupName);
                            }
                        }
                    });
                }
                //是否是群邀请好友
                boolean isInvite = message.getBooleanAttribute("is_invite", false);
                // An invite notice for this conversation makes the hidden settings entry visible
                // and refreshes the group photo and member size.
                if (isInvite) {
                    //显示更改设置
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (toChatUid.equals(message.conversationId())) {
                                if (lea_set.getVisibility() == View.GONE) {
                                    UserDbHelper.updateGroupPhoto(toChatUid,group_member_size);
                                    lea_set.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            // Only messages that belong to the open chat pull focus back to the input box.
            if (username.equals(this.getToChatUid())) {
                // 如果正在与此用户的聊天页面，输入框重新获取焦点
                mEditTextContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEditTextContent.requestFocus();
                    }
                }, 10);
            }
        }
        refreshUIWithNewMessage();
    }

    /**
     * Handles invisible command messages by their action: a member's group nickname change is
     * written locally, and group read receipts are saved. Unknown actions are skipped, and the
     * list is refreshed once after the loop.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // Command callbacks carry EMCmdMessageBody, so the cast gives access to the action
            // string.
            EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
            String action = cmdMsgBody.action();//获取自定义action
            switch (action) {
                case "is_update_groupnickname":
                    try {
                        String uid = message.getStringAttribute("uid");
                        String group_nickname = message.getStringAttribute("group_nickname");
                        String joinGroupId = message.getTo();
                        UserDbHelper.updateGroupNickName(uid, joinGroupId, group_nickname);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    break;
                // A read receipt is stored against toChatUid, the open conversation, rather than
                // against a group id taken from the message.
                case "is_group_did_read":
                    //群聊已读
                    try {
                        if (message.getBooleanAttribute("is_group_did_read")) {
                            String messageId = message.getStringAttribute("messageId");
                            String userId = message.getStringAttribute("userId");
                            String groupId = toChatUid;
                            MsgDataHelper.saveMsgGroupChatRead(messageId, userId, groupId, this);
                        }
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        refreshUI();
    }

    /**
     * Read receipts from the peer only trigger a redraw so that the read marks update.
     */
    @Override
    public void onMessageRead(List<EMMessage> messages) {
        refreshUI();
    }

    /**
     * Delivery, change and recall callbacks are not used on this screen.
     */
    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Swaps the send button in for the emoji and more buttons as soon as the box has text, and
     * swaps it back when the box is empty. The empty case also refocuses the box after 10 ms.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            img_more.setVisibility(View.GONE);
            img_emoji.setVisibility(View.GONE);
            btn_send.setVisibility(View.VISIBLE);
        } else {
            img_more.setVisibility(View.VISIBLE);
            img_emoji.setVisibility(View.VISIBLE);
            btn_send.setVisibility(View.GONE);
            mEditTextContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditTextContent.requestFocus();
                }
            }, 10);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Touching the message list closes the panel and the keyboard. Returning false lets the list
     * still scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        more.setVisibility(View.GONE);
        KeyBordUtil.showKeyboard(false, this);
        return false;
    }

    /**
     * 消息长按事件
     */
    @Override
    public void onLongClick(View view, final int index, final int position) {
        //假如是单聊，而且不是好友
        if (chatType == CHATTYPE_SINGLE && !isFriend)
            return;
        // Long-press menus are skipped entirely for single chats with someone who is not a friend.
        // Otherwise a popup is built from the menu resource chosen for the message kind and
        // direction.
        builder = new MenuBuilder(this);
        // index is the row in the adapter, and position is the kind code that createMenuView maps
        // to a menu resource.
        final EMMessage msg = adapter.getItem(index);
        int viewId = createMenuView(msg, position);
        PopupMenuView popupMenuView = new PopupMenuView(this, viewId, builder);
        popupMenuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int posf, OptionMenu menu) {
                switch (menu.getId()) {
                    // Deletes the message locally and keeps the list near the row that was
                    // removed.
                    case R.id.delete: // 删除消息
                        conversation.removeMessage(msg.getMsgId());
                        adapter.refreshSeekTo(index);
                        break;
                    // MsgFunctionHelper.msgRevoke handles the revoke for the other side. The local
                    // copy is then removed and the list jumps to the newest row.
                    case R.id.recall: {// 撤回
                        MsgFunctionHelper.msgRevoke(ChatActivity.this, toChatUid, msg.getMsgId(), chatType);
                        conversation.removeMessage(msg.getMsgId());
                        adapter.refreshSelectLast();
                        break;
                    }
                    // Forwarding runs in TransMitActivity. Its success comes back as request code
                    // 14 in onActivityResult.
                    case R.id.relay: // 消息转发
                        Intent intent = new Intent(ChatActivity.this, TransMitActivity.class);
                        intent.putExtra("msg", msg);
                        intent.putExtra("kind", "normal");
                        startActivityForResult(intent, 14);
                        break;
                    // Enters multi-select with only the long-pressed message marked. The input
                    // bar, back button and settings entry are hidden until setMultCancel restores
                    // them.
                    case R.id.multiselect://多选
                        isMult = true;
                        tv_chat_cancel.setVisibility(View.VISIBLE);
                        lea_input.setVisibility(View.GONE);
                        chat_back.setVisibility(View.GONE);
                        lea_multiselect.setVisibility(View.VISIBLE);
                        //将消息都变为未选中状态，只选中长按的这条
                        for (EMMessage emMessage : conversation.getAllMessages()) {
                            emMessage.setAttribute("msg_select", false);
                        }
                        msg.setAttribute("msg_select", true);
                        lea_set.setVisibility(View.GONE);
                        adapter.setMultFlag(true);
                        adapter.refresh();
                        break;
                    // Copy is offered only from the text menus, so the body is read as a text
                    // body.
                    case R.id.copy: // 复制消息
                        clipboard.setText(((EMTextMessageBody) msg.getBody()).getMessage());
                        showToastShort("复制成功");
                        break;
                    // Toggles the stored speaker setting and switches audio to communication mode,
                    // so that voice clips play through the speaker or the earpiece. The toast
                    // reports the new setting.
                    case R.id.speaker_mode:
                        //切换扬声器与听筒
                        HXSDKHelper.getInstance().getModel().setSettingMsgSpeaker(!HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker());
                        final AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
                        if (Build.VERSION.SDK_INT >= 11) {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        } else {
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                        MsgFunctionHelper.setSpeakOn(audioManager);
                        showToastShort(HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker() ? "当前为扬声器播放模式" : "当前为听筒播放模式");
                        break;
                    default:
                        break;
                }
                // Returning true marks the menu click as handled.
                return true;
            }
        });
        popupMenuView.show(view);
    }

    /**
     * Maps a message kind code and its direction to a menu resource: 0 text (card menus when
     * "is_card" is set), 1 image, 2 video, 3 and 5 use the image menus, and 4 voice, whose menu
     * also depends on the speaker setting. Any other code gets the sent-text menu.
     */
    private int createMenuView(EMMessage msg, int position) {
        int viewId = R.menu.txt_receive_menu;
        switch (position) {
            case 0: // 文本消息
                //是否是名片群聊也是一样的
                if (msg.direct() == EMMessage.Direct.RECEIVE)//接收消息
                {
                    // If reading "is_card" fails on a received message, viewId keeps its initial
                    // received-text menu.
                    try {
                        //接收消息
                        if (msg.getBooleanAttribute("is_card"))//是名片
                        {
                            viewId = R.menu.card_receive_menu;

                        } else//不是名片
                        {
                            viewId = R.menu.txt_receive_menu;
                        }
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (msg.getBooleanAttribute("is_card")) {//是名片
                            viewId = R.menu.card_send_menu;
                        } else//不是名片
                        {
                            viewId = R.menu.txt_send_menu;
                        }
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // If reading "is_card" fails on a sent message, the sent-text menu is
                        // used.
                        viewId = R.menu.txt_send_menu;
                    }
                }
                break;
            case 1: // 图片消息
                if (msg.direct() == EMMessage.Direct.RECEIVE) {
                    viewId = R.menu.image_receive_menu;
                } else {
                    viewId = R.menu.image_send_menu;
                }
                break;
            case 2: // 视频消息
                if (msg.direct() == EMMessage.Direct.RECEIVE) {
                    viewId = R.menu.image_receive_video;
                } else {
                    viewId = R.menu.image_send_video;
                }
                break;
            // Code 3 reuses the image menus.
            case 3:
                if (msg.direct() == EMMessage.Direct.RECEIVE) {
                    viewId = R.menu.image_receive_menu;
                } else {
                    viewId = R.menu.image_send_menu;
                }
                break;
            case 5: // 文件消息
                if (msg.direct() == EMMessage.Direct.RECEIVE) {
                    viewId = R.menu.image_receive_menu;
                } else {
                    viewId = R.menu.image_send_menu;
                }
                break;
            // The "_tt_" voice menus are chosen when the speaker setting is on, so the menu's
            // speaker entry can reflect the current mode.
            case 4: // 语音消息
                if (msg.direct() == EMMessage.Direct.RECEIVE) {
                    viewId = HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker() ? R.menu.voice_receive_tt_menu : R.menu.voice_receive_menu;
                } else {
                    viewId = HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker() ? R.menu.voice_send_tt_menu : R.menu.voice_send_menu;
                }
                break;
            default:
                viewId = R.menu.txt_send_menu;
                break;
        }
        return viewId;
    }

    /**
     * 按住说话listener
     */
    class PressToSpeakListen implements View.OnTouchListener {
        /**
         * Drives press-to-speak recording. Pressing starts recording and the timer. Dragging above
         * the bar switches to the cancel look. Lifting or cancelling stops the timer and either
         * sends the clip or discards it, depending on where the finger ends up.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A second press within FAST_CLICK_DELAY_TIME (1000 ms) of the last one is
                    // ignored. Returning false also stops further events of that gesture from
                    // reaching this listener.
                    if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                        return false;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // Without microphone access the prompt is shown and the press is dropped. The
                    // user presses again after granting.
                    if (ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                        return false;
                    } else {
                        if (!AppUtil.isExitsSdcard()) {
                            String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
                            Toast.makeText(ChatActivity.this, st4, 0).show();
                            return false;
                        }
                    }
                    try {
                        recording_container.setVisibility(View.VISIBLE);
                        v.setPressed(true);
                        // Any clip that is playing is stopped before recording starts.
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        recordingHint.setText("上滑取消");
                        micImage.setImageResource(R.drawable.huatong);
                        img_rorate.startAnimation(animation);
                        // Starts recording into a file for toChatUid, then starts the one-second
                        // timer that shows the countdown and caps the clip length.
                        voiceRecorder.startRecording(null, toChatUid, ChatActivity.this);
                        //计时器
                        timerHandler.post(timerRunnable);
                    } catch (Exception e) {
                        // If recording fails to start, the pressed state, animation, overlay and
                        // partial recording are all undone and a failure toast is shown.
                        e.printStackTrace();
                        v.setPressed(false);
                        if (animation != null) {
                            animation.cancel();
                        }
                        recording_container.setVisibility(View.GONE);
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        Toast.makeText(ChatActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Returning true on DOWN keeps the MOVE, UP and CANCEL events of this gesture
                    // coming to this listener.
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // A negative y means the finger is above the top edge of the bar, so the
                    // overlay switches to the cancel icon and stops spinning. Lifting there
                    // discards the clip.
                    if (event.getY() < 0) {
                        lea_alpha.setVisibility(View.GONE);
                        recording_container.setVisibility(View.VISIBLE);
                        if (animation != null) {
                            img_rorate.clearAnimation();
                        }
                        animation.cancel();
                        img_rorate.setVisibility(View.GONE);
                        micImage.setImageResource(R.drawable.quexiao);
                        recordingHint.setText("上滑取消");
                    } else {
                        // Back inside the bar during the final seconds, the countdown stays up
                        // instead of the normal overlay.
                        if (second >= 50) {
                            lea_alpha.setVisibility(View.VISIBLE);
                            recording_container.setVisibility(View.GONE);
                        } else {
                            lea_alpha.setVisibility(View.GONE);
                            recording_container.setVisibility(View.VISIBLE);
                            micImage.setImageResource(R.drawable.huatong);
                            recordingHint.setText("上滑取消");
                            img_rorate.setVisibility(View.VISIBLE);
                            // The spin is restarted only if it was cleared by an earlier drag into
                            // the cancel area.
                            if (img_rorate.getAnimation() == null) {
                                img_rorate.setAnimation(animation);
                                animation.start();
                            }
                        }
                    }
                    return true;
                }
                // Release and cancel are handled the same way: the timer is stopped and reset,
                // then dealSendAction decides from the final y position whether to send or
                // discard.
                case MotionEvent.ACTION_UP:
                    second = 0;
                    v.setPressed(false);
                    dealHandler();
                    dealSendAction(event);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    second = 0;
                    v.setPressed(false);
                    dealHandler();
                    dealSendAction(event);
                    return true;
                // Extra fingers are consumed without affecting the recording.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                case MotionEvent.ACTION_POINTER_2_UP:
                    return true;
                // Any other action discards a recording that is still running and stops the timer.
                default: {
                    if (voiceRecorder != null && voiceRecorder.isRecording()) {
                        voiceRecorder.discardRecording();
                        dealHandler();
                    }
                    return false;
                }
            }
        }

        /**
         * Finishes a press-to-speak gesture. Above the bar, the clip is discarded. Otherwise the
         * recorder is stopped and a positive length is sent.
         */
        private void dealSendAction(MotionEvent event) {
            lea_alpha.setVisibility(View.GONE);
            if (event.getY() < 0) {
                if (animation != null) {
                    img_rorate.clearAnimation();
                }
                voiceRecorder.discardRecording();
                recording_container.setVisibility(View.GONE);
            } else {
                String st1 = getResources().getString(R.string.Recording_without_permission);
                String st2 = getResources().getString(R.string.send_failure_please);
                try {
                    // stopRecoding returns the clip length, which is passed to sendVoice as the
                    // voice body's length.
                    int length = voiceRecorder.stopRecoding();
                    if (length > 0) {
                        if (animation != null) {
                            img_rorate.clearAnimation();
                        }
                        recording_container.setVisibility(View.GONE);
                        sendVoice(voiceRecorder.getVoiceFilePath(), Integer.toString(length));
                    } else if (length == 401) {
                        if (animation != null) {
                            img_rorate.clearAnimation();
                        }
                        recording_container.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), st1, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other non-positive length is treated as too short and shown with the
                        // warning icon.
                        clearRecordIfLengthShort();
                    }
                } catch (Exception e) {
                    // Every exception from stopping the recorder ends in the same too-short
                    // handling.
                    e.printStackTrace();
                    if ("stop failed.".equals(e.getMessage()) && e instanceof RuntimeException) {
                        clearRecordIfLengthShort();
                    } else {
                        clearRecordIfLengthShort();
                    }
                }
            }
        }
    }

    /**
     * Shows the too-short warning on the recording overlay and hides the overlay 500 ms later. The
     * delay runs on a plain thread that switches back to the UI thread for the view change.
     */
    private void clearRecordIfLengthShort() {
        if (animation != null) {
            img_rorate.clearAnimation();
        }
        img_rorate.setVisibility(View.GONE);
        micImage.setImageResource(R.drawable.gantanhao);
        recordingHint.setText("录音时间太短");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recording_container.setVisibility(View.GONE);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Removes any pending timer tick and resets the elapsed seconds. It is called on release,
     * cancel, the automatic send at second 61, and onPause.
     */
    private void dealHandler() {
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
            second = 0;

        }
    }


    /**
     * 获取表情的gridview的子view
     *
     * @param i
     * @return
     */
    private View getGridChildView(int i) {
        // Builds one page of the emoji pager. Page 1 holds names 0–19 (ee_1 to ee_20), page 2 the
        // rest (ee_21 to ee_35), and each page ends with a delete key. A tap inserts the emoji or
        // deletes backwards, but only while the text box is in use, that is, when the
        // keyboard-switch button is not showing.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<>();
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // Every page ends with the delete key, so the grid shows 21 and 16 cells.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // 文字输入框可见时，才可输入表情
                    if (img_keybord.getVisibility() != View.VISIBLE) {
                        if (filename != "delete_expression") { // 不是删除键，显示表情
                            // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                            Class clz = Class.forName(SmileUtils.class.getName());
                            Field field = clz.getField(filename);
                            mEditTextContent.append(SmileUtils.getSmiledText(ChatActivity.this, (String) field.get(null)));
                        } else { // 删除文字或者表情
                            if (!TextUtils.isEmpty(mEditTextContent.getText())) {

                                // Deletes at the cursor. It does nothing when the cursor is at
                                // position 0 or the box is empty.
                                int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                                if (selectionStart > 0) {
                                    String body = mEditTextContent.getText().toString();
                                    String tempStr = body.substring(0, selectionStart);
                                    // For text of length 9 with the cursor at 9 and the last "["
                                    // at index 2, the range 2–9 is removed when it is a key that
                                    // SmileUtils knows. Otherwise only the character at index 8 is
                                    // removed.
                                    int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (i != -1) {
                                        CharSequence cs = tempStr.substring(i, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString()))
                                            mEditTextContent.getEditableText().delete(i, selectionStart);
                                        else
                                            mEditTextContent.getEditableText().delete(tempStr.length() - 1, selectionStart);
                                    } else {
                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Builds the names ee_1 to ee_getSum in order. For example, getSum 3 gives ee_1, ee_2, ee_3,
     * and 0 gives an empty list.
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static instance so nothing keeps using a destroyed screen (unless a newer chat,
        // created before this one is destroyed, holds it). The group listener is removed only if it was added.
        if (activityInstance == this) {
            activityInstance = null;
        }
        if (groupListener != null)
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        if (localBroadcastManager != null && refreshMsgBrocast != null)
            localBroadcastManager.unregisterReceiver(refreshMsgBrocast);
    }


    /**
     * listview滑动监听listener
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // When scrolling stops on the first row and more history is expected, shows
                    // the refresh spinner and loads the older page. An empty conversation hides
                    // the spinner instead.
                    if (view.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                        if (conversation.getAllMessages().size() == 0) {
                            swipe.setRefreshing(false);
                        } else {
                            swipe.setRefreshing(true);
                            loadMoreMsg();
                        }
                    } else {
                        swipe.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    }

    /**
     * The message listener is attached while the screen is in the foreground and removed again in
     * onStop. Titles and group details are reloaded each time, because settings screens may have
     * changed them.
     */
    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        //刷新
        if (adapter != null)
            adapter.refresh();
        // Group chats reload the member count, photo and group name. Single chats reload the
        // peer's name.
        if (chatType == CHATTYPE_GROUP) {
            UserDbHelper.updateGroupPhoto(toChatUid,group_member_size);
            UserDbHelper.setMsgGroupName(this, toChatUid,chat_title);
        }
        if (chatType == CHATTYPE_SINGLE) {
            UserDbHelper.setMsgUserName(this,toChatUid,chat_title);
        }
    }

    /**
     * Stops message callbacks once the screen is no longer visible and drops any queued recorder
     * messages.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
        if (micImageHandler != null)
            micImageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Leaving the screen stops the timer, stops voice playback and throws away an unfinished
     * recording. Errors while discarding are ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        dealHandler();
        if (VoicePlayClickListener.isPlaying)
            if (VoicePlayClickListener.currentPlayListener != null) {
                VoicePlayClickListener.currentPlayListener.stopPlayVoice();
            }
        try {
            if (voiceRecorder.isRecording())
                voiceRecorder.discardRecording();
        } catch (Exception e) {

        }
    }

    //加载更多聊天信息
    private void loadMoreMsg() {
        // Loads one page of older messages before the first row in the adapter. It returns early
        // when the adapter already holds every stored message or when a load is running. After 800
        // ms the list seeks to the last row of the loaded page and the spinner stops.
        final int currSize = adapter.getCount();
        // When the adapter already shows every stored message, loading is switched off for good by
        // clearing haveMoreData.
        if (currSize >= conversation.getAllMsgCount()) {
            haveMoreData = false;
            swipe.setRefreshing(false);
            return;
        }
        if (!isloading) {
            isloading = true;
        } else {
            return;
        }
        int newSize = 0;
        // The page is shortened by any rows the list view counts beyond the adapter. For example,
        // list count 41 with 40 adapter rows requests 19. Equal counts request the full 20.
        if (listView.getCount() - currSize < pagesize) {
            newSize = pagesize - (listView.getCount() - currSize);
        } else {
            newSize = pagesize;
        }
        // Loads messages older than the first shown message and marks them read so that history
        // does not add to the unread count.
        List<EMMessage> messages = conversation.loadMoreMsgFromDB(adapter.getItem(0).getMsgId(), newSize);
        conversation.markAllMessagesAsRead();
        if (messages.size() > 0) {
            // The 800 ms delay keeps the spinner visible before the list seeks to index
            // messages.size() − 1.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.refreshSeekTo(messages.size() - 1);
                    isloading = false;
                    swipe.setRefreshing(false);
                }
            }, 800);
        }
        // A page shorter than the requested 20 means nothing older remains. For example, 12
        // returned sets haveMoreData to false, and pull-to-refresh stops asking for more.
        haveMoreData = messages.size() >= pagesize;
        if (messages.size() == 0) {
            swipe.setRefreshing(false);
        }
        // The loading flag is cleared here before the delayed seek has run.
        isloading = false;
    }

    private void loadSearchMoreMsg() {

    }

    /**
     * 将用户加入到黑名单
     *
     * @param username
     */
    private void addUserToBlacklist(String username) {
        // Moves username onto the SDK blacklist on a background thread while a non-cancellable
        // progress dialog is shown. The dialog is dismissed and the result toast shown on the UI
        // thread, whether the call succeeds or throws.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.Is_moved_into_blacklist));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().contactManager().addUserToBlackList(username, false);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.Move_into_blacklist_success, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.Move_into_blacklist_failure, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }


    /**
     * 监听群聊的情况
     */
    class GroupListener implements EMGroupChangeListener {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
        }

        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {

        }

        /**
         * Removal from the group is reported through GroupChangeHelper on the UI thread, because
         * group callbacks come from the SDK.
         */
        @Override
        public void onUserRemoved(String groupId, String groupName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GroupChangeHelper.showGroupChange(ChatActivity.this, "你已被移除群组");

                }
            });

        }

        /**
         * A dissolved group is reported the same way as a removal, with its own message.
         */
        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GroupChangeHelper.showGroupChange(ChatActivity.this, "群组已解散");
                }
            });
        }

        @Override
        public void onRequestToJoinReceived(String groupId, String groupName, String applyer, String reason) {

        }

        @Override
        public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {

        }

        @Override
        public void onRequestToJoinDeclined(String groupId, String groupName, String reason, String decliner) {

        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {

        }

        @Override
        public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {

        }

        @Override
        public void onMuteListRemoved(String groupId, List<String> mutes) {

        }

        @Override
        public void onAdminAdded(String groupId, String administrator) {

        }

        @Override
        public void onAdminRemoved(String groupId, String administrator) {

        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {

        }

        @Override
        public void onMemberJoined(String groupId, String member) {

        }

        /**
         * Calls with an empty group id or member are ignored. Otherwise the member is deleted from
         * the local group table and the adapter is passed along.
         */
        @Override
        public void onMemberExited(String groupId, String member) {
            if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(member))
                return;
            GroupDbHelper.deleteUserFromGroup(groupId, member, ChatActivity.this, adapter);
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {

        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {

        }
    }


    /**
     * Stops message callbacks before finishing, and sets RESULT_OK for the caller.
     */
    public void back(View v) {
        EMClient.getInstance().chatManager().removeMessageListener(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Back first leaves multi-select, then closes an open panel, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (isMult) {
            setMultCancel();
        } else {
            isShowEmoji = false;
            if (more.getVisibility() == View.VISIBLE) {
                more.setVisibility(View.GONE);
                img_emoji.setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        }

    }


    /**
     * Receives the local "com.qynw.refresh" broadcast and empties the shown messages when its
     * "chatId" extra names this conversation. Other ids and null intents are ignored.
     */
    class RefreshMsgBrocast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String chatId = intent.getStringExtra("chatId");
            if (toChatUid.equals(chatId))
                adapter.clearAllMessage();
        }

    }

    /**
     * Keeps one instance per chat partner. The same "userId" extra is passed to the default
     * handling. A different one finishes this screen and starts a new one with the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //不允许相同聊天主体的情况下，重入多次
        String chatId = intent.getStringExtra("userId");
        if (toChatUid.equals(chatId)) {
            super.onNewIntent(intent);
        } else {
            //假如不相同，那么销毁此Activity，重新启动新的Activity
            finish();
            startActivity(intent);
        }
    }

    private class MyInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //群聊中输入@时打开群成员选择界面
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                // Only group chats open the member picker. In single chats "@" is typed as normal
                // text. The picker's result is handled as REQUEST_CODE_AT_FRIEND.
                if (chatType == CHATTYPE_GROUP) {
                    Intent intent = new Intent(ChatActivity.this, AtFriendActivity.class);
                    intent.putExtra("group_id", toChatUid);
                    startActivityForResult(intent, REQUEST_CODE_AT_FRIEND);
                }
            }
            // Returning source unchanged keeps the typed text as it is.
            return source;
        }
    }

    public String getToChatUid() {
        return toChatUid;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Re-checks friendship when uidRs is the single-chat peer and redraws the list with the new
     * value. It does nothing for group chats, when no user is signed in, or when uidRs is empty.
     */
    public void setIsFriend(String uidRs) {
        if (chatType == CHATTYPE_SINGLE) {
            if (StringUtils.isEmpty(uid))
                return;
            //处理是否是好友的情况,系统通知不用走这里的
            if (StringUtils.isEmpty(uidRs))
                return;
            if (uidRs.equals(toChatUid)) {
                isFriend = Friends.firendOrOrag(toChatUid, uid);
                adapter.setFriend(isFriend);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Request code for the @-member picker. It is declared with the permission request codes but
     * used in startActivityForResult.
     */
    private static final int REQUEST_CODE_AT_FRIEND = 32;

    private static final int REQUEST_VEDIO_PERMISSION_CODE = 31;
    private static final int REQUEST_FILE_PERMISSION_CODE = 30;
    private static final int REQUEST_APP_LOCATION = 29;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 27;
    /**
     * Minimum gap, in milliseconds, between two press-to-speak presses. lastClickTime holds the
     * time of the last accepted press.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击间隔
    private long lastClickTime = 0;
}
