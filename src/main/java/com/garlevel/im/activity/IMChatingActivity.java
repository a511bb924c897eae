/*
 * Runs a one-to-one chat screen: it reads the other contact and the user's own role from the
 * launching intent, loads stored messages for that pair in pages of 20 and shows them in a
 * pull-to-refresh list. A broadcast receiver keeps the list current by appending new messages,
 * replacing updated ones, reloading after a server sync and merging messages sent from the user's
 * other devices. Text comes from the input editor, while images and locations come back through
 * onActivityResult; each send also records a recent contact. The field offset is shared by first
 * load, paging and the receiver, so every path that adds rows must also move it.
 * getContentLayoutId must run before initComponents and loadData, because it sets context,
 * imContextManager and the intent-derived fields they read.
 */
package com.garlevel.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevel.R;
import com.garlevel.activity.GetImageActivity;
import com.garlevel.base.GarlevelBaseActivity;
import com.garlevel.common.BlackActionItem;
import com.garlevel.common.UserCache;
import com.garlevel.controls.dialog.GarleVelDialog;
import com.garlevel.controls.view.InputEditorView;
import com.garlevel.im.IMContextManager;
import com.garlevel.im.IMMessageBuilder;
import com.garlevel.im.IMUploadHandler;
import com.garlevel.im.UMProtocol;
import com.garlevel.im.adapter.IMMessageAdapter;
import com.garlevel.im.entity.IMContactEntity;
import com.garlevel.im.entity.IMContactRecentEntity;
import com.garlevel.im.entity.IMMessageEntity;
import com.garlevel.util.DeviceUtils;
import com.garlevel.util.DialogUtils;
import com.garlevel.util.NavigationUtils;
import com.garlevel.util.ToastUtils;
import com.bratarel.android.lib.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bratarel.android.lib.ui.widget.pulltorefresh.PullToRefreshListView;
import com.bratarel.android.lib.utils.LogUtils;
import com.bratarel.android.lib.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 聊天Activity
 */
public class IMChatingActivity extends GarlevelBaseActivity implements View.OnClickListener {
    /**
     * Main-thread handler used to defer scrolling until the list has laid out the rows just handed
     * to the adapter.
     */
    private Handler handler = new Handler();
    IMContactEntity otherContact;
    String userId;
    String roleId;
    /**
     * Read from the "initiative" extra, defaulting to false; updateRecent records a recent contact
     * only when it is true.
     */
    private boolean isInitiative;//是否是主动调用本界面
    PullToRefreshListView pullToRefreshListView;
    Activity context;
    IMMessageAdapter imMsgAdapter;
    private InputEditorView emotionEditor;
    /**
     * Derived from the two role ids. Own role 0 with the other side above 0 gives
     * MSG_CENTER_MERCHANT, both 0 gives MSG_CENTER_PERSONAL, and any own role above 0 gives
     * MSG_CUSTOM. For example, own "0" and other "15" gives MSG_CENTER_MERCHANT.
     */
    private IMContextManager.MSG_DOT_TYPE dotType;
    /**
     * Request code for the location picker; it must differ from PICK_PICTURE (10) so
     * onActivityResult can tell the two results apart.
     */
    private static final int SELECT_POSITION = 14;
    IMContextManager imContextManager;

    /**
     * Position of the next older page in local storage, counted from the newest message. loadData
     * resets it to 0 and each non-empty page adds 20. Every message appended by the receiver also
     * adds to it, so paging does not fetch rows already shown. For example, a first page (20)
     * followed by two incoming messages leaves it at 22.
     */
    int offset = 0;
    private TextView tv_title;
    private View back;

    private ImageView img_more;
    /**
     * Random for each activity instance and passed as userdata to syncServerMessages, so the
     * offline-sync broadcast is acted on only when it answers this screen's own request.
     */
    String requestId = UUID.randomUUID().toString();

    /**
     * All branches change imMsgAdapter's list and offset together, and they are dispatched by
     * action string to match the filter built in getContentLayoutId.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.garlevel.chat.newmsg".equals(action)) {
                IMMessageEntity entity = (IMMessageEntity) intent.getSerializableExtra("msg");
                // Only messages for the conversation currently registered in onResume are shown;
                // broadcasts for other chats are ignored here.
                if (entity.conversationId.equals(imContextManager.getCurrentConversationId())) {
                    //将对方数据修改为新数据
                    if (!entity.isSelf) {
                        // A message from the other side carries their current avatar, so every
                        // earlier incoming row is given it and the list shows one consistent
                        // picture.
                        List<IMMessageEntity> list = imMsgAdapter.getDataList();
                        for (IMMessageEntity e : list) {
                            if (e.isSelf == false) {
                                e.avatar = entity.avatar;
                            }
                        }
                    }
                    imMsgAdapter.getDataList().add(entity);
                    // Counted in offset so the next older page starts after this row, then the
                    // list scrolls to the newest row and animates the visible ones.
                    offset++;
                    imMsgAdapter.notifyDataSetChanged();
                    pullToRefreshListView.getRefreshableView().setSelection(imMsgAdapter.getCount() - 1);
                    animListView(pullToRefreshListView.getRefreshableView());
                }
            } else if ("com.garlevel.chat.updatemsg".equals(action)) {
                IMMessageEntity entity = (IMMessageEntity) intent.getSerializableExtra("msg");
                // Finds the existing row by msgId and replaces it at the same index, so an updated
                // status keeps its place. If no row matches, index stays -1 and the update is
                // dropped.
                int index = -1;
                List<IMMessageEntity> list = imMsgAdapter.getDataList();
                for (IMMessageEntity e : list) {
                    if (e.msgId.equals(entity.msgId)) {
                        index = imMsgAdapter.getDataList().indexOf(e);
                        break;
                    }
                }
                //有这一条消息
                if (index != -1) {
                    imMsgAdapter.getDataList().remove(index);
                    imMsgAdapter.addData(index, entity);
                    imMsgAdapter.notifyDataSetChanged();
                }
            } else if ("action_synchronize_offline_msg".equals(action)) {// 服务器离线消息同步回调
                // The progress dialog from menu item 2 is closed before the requestId check. The
                // reload and the toast happen only for this screen's request. The "has data" flag
                // defaults to true, and a reload needs both data and no exception; the toast
                // reports success or failure either way.
                dismissProgressDialog();
                String userdata = intent.getStringExtra("userdata");
                boolean isMsgReceived = intent.getBooleanExtra("msg_synchro_has_data", true);
                Exception e = (Exception) intent.getSerializableExtra("IM_Exception");

                if (requestId.equals(userdata)) {
                    if (isMsgReceived && e == null) loadData();
                    ToastUtils.show(context, e == null ? "服务器消息同步完成" : "服务器消息同步失败");
                }
            } else if ("action_synchronize_self_msg".equals(action)) {// 多端消息同步
                // 多端消息同步回调
                List<IMMessageEntity> list = (List<IMMessageEntity>) intent.getSerializableExtra("self_other_device_msg_list");
                // Only messages for the current conversation are kept. A null list adds nothing,
                // but the adapter is still refreshed; the kept rows are appended and counted in
                // offset without scrolling.
                List<IMMessageEntity> tempList = new ArrayList<IMMessageEntity>();
                if (list != null) {
                    for (IMMessageEntity e : list) {
                        if (e.conversationId.equals(imContextManager.getCurrentConversationId())) {
                            tempList.add(e);
                        }
                    }
                }
                imMsgAdapter.addDataList(tempList);
                offset = offset+tempList.size();
                imMsgAdapter.notifyDataSetChanged();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The "bad network" banner is shown exactly when there is no active network, and
                // hidden again as soon as one appears.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();

                ll_net_bad.setVisibility(info == null ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected int getTitleBarId() {
        return -1;
    }

    private Animation animation;

    @Override
    protected void onResume() {
        super.onResume();
        // When the black-action check passes for this view, the emotionMengBan overlay is shown
        // over the editor.
        if (BlackActionItem.isBlackAction(getApplicationContext(), BlackActionItem.Me_Message_Private_View)) {
            emotionMengBan.setVisibility(View.VISIBLE);
        }
        //注册会话
        imContextManager.registerConversation(userId, roleId, otherContact.userId, otherContact.roleId);
        //当前会话id注册
        imContextManager.setCurrentConversationId(imContextManager.getCurrentConversationId());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses the running screen for a new chat target. It replaces the stored intent, rereads
        // the contact, initiative flag and role, recomputes dotType with the same rule as
        // getContentLayoutId, and reloads. userId, protocolUserId and nickName keep the values set
        // in getContentLayoutId.
        super.onNewIntent(intent);

        setIntent(intent);
        otherContact = (IMContactEntity) getIntent().getSerializableExtra("other_contact");
        isInitiative = getIntent().getBooleanExtra("initiative", false);
        roleId = getIntent().getStringExtra("self_roleID");
        if (DeviceUtils.toInt(roleId) == 0) {
            if (DeviceUtils.toInt(otherContact.roleId) > 0) {
                dotType = IMContextManager.MSG_DOT_TYPE.MSG_CENTER_MERCHANT;
            } else {
                dotType = IMContextManager.MSG_DOT_TYPE.MSG_CENTER_PERSONAL;
            }
        } else {
            dotType = IMContextManager.MSG_DOT_TYPE.MSG_CUSTOM;
        }
        loadData();
    }


    @Override
    protected void loadData() {
        tv_title.setText(otherContact.nickName);
        // Starts over from the newest messages; setDataList replaces the adapter's rows. If the
        // store returns null or nothing, the adapter keeps whatever rows it already had.
        offset = 0;
        List<IMMessageEntity> list = imContextManager.loadMessages(userId, roleId, otherContact.userId, otherContact.roleId, offset);
        if (list != null && list.size() > 0) {
            // Moves offset by the fixed page size of 20 that the store pages by.
            offset += 20;// 更改偏移量
            imMsgAdapter.setDataList(list);
            imMsgAdapter.notifyDataSetChanged();
            // Posted so setSelection runs after the list has processed notifyDataSetChanged;
            // selecting count minus 1 shows the newest message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.getRefreshableView().setSelection(imMsgAdapter.getCount() - 1);
                    animListView(pullToRefreshListView.getRefreshableView());
                }
            });
        }
    }

    /**
     * 执行列表动画
     */
    final void animListView(ListView listView) {
        // Only rows currently attached as children, that is the visible ones, are animated, using
        // the animation loaded in initComponents. They are walked from the bottom row up.
        for (int i = listView.getChildCount() - 1; i >= 0; i--) {
            listView.getChildAt(i).startAnimation(animation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean b = false;
        // Back always hides mengban. If the emotion panel is open, it is closed and the event is
        // consumed, so the first back press does not leave the screen; otherwise normal back
        // handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mengban.setVisibility(View.GONE);
            if (emotionEditor.isPanelShowing()) {
                emotionEditor.hidePanel();
                b = true;
            } else {
                b = super.dispatchKeyEvent(event);
            }
        } else {
            b = super.dispatchKeyEvent(event);
        }
        return b;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private View mengban;
    private View emotionMengBan;
    View ll_net_bad;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_net_bad:
                // Tapping the bad-network banner opens the system settings screen.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            case R.id.title_bar_left_layout:
                finish();
                break;
            case R.id.title_bar_right_layout://更多点击
                onMenuClick(view);
                break;
            default:
                break;
        }
    }

    private void onMenuClick(View view) {
        // The indices in the switch below must stay in the same order as the labels built by
        // getShowString.
        DialogUtils.showListDialog(this, getShowString(), "取消", new DialogUtils.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0:
                        // Flips the pinned state. The next menu opening reads isTop again, so the
                        // first label changes to match.
                        imContextManager.toggleTop(userId, roleId, otherContact.userId, otherContact.roleId);
                        break;
                    case 1:
                        NavigationUtils.gotoReport(context, otherContact.userId, 2);
                        break;
                    case 2:
                        // Requests the latest 20 server messages, tagged with requestId. The
                        // progress dialog shown after the call is closed by the offline-sync
                        // branch of the receiver.
                        imContextManager.syncServerMessages(requestId, DeviceUtils.toInt(roleId), otherContact.protocolUserId, DeviceUtils.toInt(otherContact.roleId), 0, 20);
                        showProgressDialog("", "服务器消息同步中");
                        break;
                    case 3:
                        // Clearing needs confirmation. On confirm, both the stored messages for
                        // this pair and the rows in the adapter are emptied.
                        final GarleVelDialog dialog = new GarleVelDialog(context).title("清空本地消息记录").message("确定清空本地消息记录吗？");
                        dialog.negativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).positiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imContextManager.clearMessages(userId,roleId,otherContact.userId,otherContact.roleId);
                                imMsgAdapter.getDataList().clear();
                                imMsgAdapter.notifyDataSetChanged();
                                ToastUtils.show(context, "清空聊天记录成功");
                            }
                        });

                        dialog.show();
                        break;
                    case 4:
                        // A contact with a merchant id above 0 opens the merchant page by roleId;
                        // any other contact opens the user page by userId and nickname.
                        if (otherContact.getMerchantIdNumber() > 0) {
                            NavigationUtils.gotoMerchantHome(context, otherContact.roleId);
                        } else {
                            NavigationUtils.gotoUserHome(context, otherContact.userId, otherContact.nickName, false);
                        }
                        break;
                }
            }
        }, null);
    }

    @Override
    protected int getContentLayoutId() {
        // Besides returning the layout, this does the screen's setup. context is assigned first
        // because the manager, protocol and later callbacks use it. The receiver is registered
        // here and unregistered in onDestroy.
        context = this;
        /** 注册广播 */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garlevel.chat.newmsg");//新消息回调
        filter.addAction("com.garlevel.chat.updatemsg");//更新消息回调
        filter.addAction("action_synchronize_offline_msg");//服务器离线消息同步回调
        filter.addAction("action_synchronize_self_msg");//多端消息同步回调
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络设置改变
        registerReceiver(receiver, filter);
        //初始化IMManager
        imContextManager = IMContextManager.getInstance(context);

        // A protocol is installed only when the shared manager has none, so an existing one is
        // never replaced.
        if (imContextManager.getProtocol() == null) {
            imContextManager.setProtocol(UMProtocol.getInstance(context));
        }
        otherContact = (IMContactEntity) getIntent().getSerializableExtra("other_contact");
        isInitiative = getIntent().getBooleanExtra("initiative", false);
        roleId = getIntent().getStringExtra("self_roleID");
        protocolUserId = UserCache.getUserInfo().umId;

        userId = UserCache.getUserInfo().userID;
        if (DeviceUtils.toInt(roleId) == 0) {
            if (DeviceUtils.toInt(otherContact.roleId) > 0) {
                dotType = IMContextManager.MSG_DOT_TYPE.MSG_CENTER_MERCHANT;
            } else {
                dotType = IMContextManager.MSG_DOT_TYPE.MSG_CENTER_PERSONAL;
            }
        } else {
            dotType = IMContextManager.MSG_DOT_TYPE.MSG_CUSTOM;
        }


        if (DeviceUtils.toInt(roleId) > 0) {
            // A user acting in a role above 0 is named by the main merchant name, and otherwise by
            // the personal nickname.
            nickName = UserCache.getUserInfo().getMainMerchantName();
        } else {
            nickName = UserCache.getUserInfo().userNickname;
        }
        return R.layout.activity_im_chating;
    }

    private String protocolUserId;
    private String nickName;

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected void initComponents() {
        LogUtils.e("IMChating", "initComponents");
        /** 使用动画 */
        animation = AnimationUtils.loadAnimation(context, R.anim.anim_in_from_bottom);
        mengban = findViewById(R.id.mengban);
        emotionMengBan = findViewById(R.id.emotionMengBan);

        ll_net_bad = findViewById(R.id.ll_net_bad);
        ll_net_bad.setOnClickListener(this);

        /** 返回 */
        back = findViewById(R.id.title_bar_left_layout);
        back.setOnClickListener(IMChatingActivity.this);
        /** 昵称 */
        tv_title = (TextView) findViewById(R.id.title_bar_title_txt);
        /** 更多 */
        findViewById(R.id.title_bar_right_sub_layout).setVisibility(View.VISIBLE);

        img_more = (ImageView) findViewById(R.id.title_bar_right_img);
        img_more.setImageResource(R.drawable.sl_icon_more);
        img_more.setVisibility(View.VISIBLE);

        findViewById(R.id.title_bar_right_layout).setOnClickListener(IMChatingActivity.this);

        /** 列表 */
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptr_listview);
        // A cache colour hint of 0 (transparent) stops the list from drawing a solid background
        // while scrolling.
        pullToRefreshListView.getRefreshableView().setCacheColorHint(0);
        pullToRefreshListView.setEnabled(false);
        imMsgAdapter = new IMMessageAdapter(context);
        pullToRefreshListView.setAdapter(imMsgAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling fetches the next older page from offset and adds it to the top of the
                // list, so the visible order stays oldest to newest.
                List<IMMessageEntity> list = imContextManager.loadMessages(userId, roleId, otherContact.userId, otherContact.roleId, offset);
                if (list != null && list.size() > 0) {
                    offset += 20;// 更改偏移量
                    imMsgAdapter.getDataList().addAll(0, list);
                    imMsgAdapter.notifyDataSetChanged();
                }
                // onRefreshComplete is posted so it runs after this callback returns, also when no
                // older messages were found.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        /** 输入框、表情、多功能 */
        emotionEditor = (InputEditorView) findViewById(R.id.emotionEditor);
        // Gives the editor the mengban overlay and the list, which it controls while the input
        // panel opens and closes.
        emotionEditor.bindViews(mengban, pullToRefreshListView);
        emotionEditor.setOnSendClickListener(new InputEditorView.OnSendClickListener() {
            @Override
            public void onSendMessage(String text) {
                // The message is built for the other contact with the user's own role as an int;
                // no upload handler is passed because text needs no upload. updateRecent then
                // records the contact when its conditions hold.
                IMMessageEntity message = IMMessageBuilder.createTextMessage(otherContact, DeviceUtils.toInt(roleId), text);
                imContextManager.sendMessage(message, false, null);
                updateRecent();
            }
        });
        emotionEditor.setOnItemTypeClickListener(new InputEditorView.OnItemTypeClickListener() {
            @Override
            public void onTypeClicked(InputEditorView.ItemType itemType) {
                switch (itemType) {
                    case Album:
                    case TakePhoto:
                        GetImageActivity.GetImageConfig config = new GetImageActivity.GetImageConfig();
                        // Album and camera share one config: a 640 by 1136 container with
                        // original-size choice turned on. Only the source type differs, and the
                        // result returns under PICK_PICTURE.
                        config.setImageContainerHeight(1136);
                        config.setImageContainerWidth(640);
                        config.setOuterImageContainer(false);
                        config.setChooseOriginalImageStatus(true);
                        if (itemType == InputEditorView.ItemType.TakePhoto) {
                            config.setGetImageType(GetImageActivity.GetImageType.CAMERA);
                        } else {
                            config.setGetImageType(GetImageActivity.GetImageType.GALLERY);
                        }
                        config.setOutputImagePath(PathUtils.getImageOutputPath());
                        GetImageActivity.gotoGetImage(context, config, PICK_PICTURE);
                        break;
                    case Location:
                        // The chosen location returns to onActivityResult under SELECT_POSITION.
                        startActivityForResult(new Intent(IMChatingActivity.this, SelectLocationActivity.class), SELECT_POSITION);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    protected void updateRecent() {
        // Records the contact only when this screen was opened directly, the user is in personal
        // role 0 and the other side has no merchant id, so toRoleId is always "0" here.
        // conversationId is the four ids joined as strings; for example "u1", "0", "u2", "0" gives
        // "u10u20".
        if (isInitiative && DeviceUtils.toInt(roleId) == 0 && otherContact.getMerchantIdNumber() == 0) {
            IMContactRecentEntity entity = new IMContactRecentEntity();
            entity.time = System.currentTimeMillis();
            entity.userId = userId;
            entity.roleId = "0";
            entity.toUserId = otherContact.userId;
            entity.toRoleId = otherContact.getMerchantIdNumber() + "";
            entity.conversationId = entity.userId + entity.roleId + entity.toUserId + entity.toRoleId;
            imContextManager.saveRecentContact(entity);
        }

    }

    private static final int PICK_FILE = 12;
    private static final int PICK_PICTURE = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data sends nothing.
        if (resultCode != RESULT_OK || data == null) return;
        String path;

        switch (requestCode) {
            case PICK_PICTURE:
                path = data.getStringExtra("KEY_INTENT_IMAGE_PATH");
                // 原始图片的大小
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds decodes only the header, so the image's height and width
                // reach the message without loading the pixels into memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                IMMessageEntity imageMessage = IMMessageBuilder.createImageMessage(otherContact, DeviceUtils.toInt(roleId), path, options.outHeight, options.outWidth);
                // Image messages pass the upload handler so the file can be uploaded; text and
                // location sends pass null.
                imContextManager.sendMessage(imageMessage, false, IMUploadHandler.getInstance());
                updateRecent();
                break;
            case SELECT_POSITION:// 点击位置
                // The location string from the picker is handed to the builder unchanged.
                String locationParam = data.getStringExtra("locationParam");
                IMMessageEntity locationMessage = IMMessageBuilder.createLocationMessage(otherContact, DeviceUtils.toInt(roleId), locationParam);
                imContextManager.sendMessage(locationMessage, false, null);
                updateRecent();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in getContentLayoutId and clears the current
        // conversation, so later messages are no longer tied to this closed screen.
        unregisterReceiver(receiver);
        imContextManager.clearCurrentConversation();
    }

    /**
     * 显示按钮
     */
    private String[] getShowString() {
        // The pinned state of this pair decides the first label. The order of the five labels is
        // the index contract used by onMenuClick's switch.
        boolean b = imContextManager.isTop(userId, roleId, otherContact.userId, otherContact.roleId);
        return new String[]{
                b ? "取消置顶此对话" : "置顶此对话",
                "举报此用户",
                "同步服务器聊天记录",
                "清空聊天记录",
                "查看Ta的主页"
        };
    }
}
