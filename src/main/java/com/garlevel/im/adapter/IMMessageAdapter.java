/*
 * List adapter for chat messages: each row is aligned and coloured by whether the message is the
 * user's own, and shows text, an image from a local file or a location address, plus the sending
 * state for own messages. A received image has only a server address, so its row shows a
 * placeholder and starts a download that saves the file to the cache directory, sets localPath and
 * refreshes the list. setDataList keeps the caller's list itself, and addData and addDataList do
 * not refresh, so the caller must call notifyDataSetChanged after changes.
 */
package com.garlevel.im.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garlevel.R;
import com.garlevel.im.entity.IMMessageEntity;
import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天消息列表: 自己的消息靠右, 对方的靠左
 */
public class IMMessageAdapter extends BaseAdapter {
    /**
     * Indexed by the message state: 0 sending, 1 sent, 2 failed.
     */
    private static final String[] STATES = {"发送中", "已发送", "发送失败"};
    private final Context context;
    private List<IMMessageEntity> dataList = new ArrayList<IMMessageEntity>();

    public IMMessageAdapter(Context context) {
        this.context = context;
    }

    public List<IMMessageEntity> getDataList() {
        return dataList;
    }

    public void setDataList(List<IMMessageEntity> list) {
        dataList = list;
    }

    public void addData(int index, IMMessageEntity e) {
        dataList.add(index, e);
    }

    public void addDataList(List<IMMessageEntity> list) {
        dataList.addAll(list);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public IMMessageEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when messages are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so every branch below sets text and visibility rather than relying on
        // inflated defaults.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_im_message, parent, false);
        }
        IMMessageEntity m = getItem(position);
        ((LinearLayout) view).setGravity(m.isSelf ? Gravity.END : Gravity.START);
        TextView text = (TextView) view.findViewById(R.id.msg_text);
        text.setBackgroundColor(m.isSelf ? 0xFFB8E986 : 0xFFEEEEEE);
        ImageView image = (ImageView) view.findViewById(R.id.msg_image);
        // Both views are reset first because a recycled row may have been showing the other kind.
        image.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        // Own images and downloaded ones have localPath, so they are decoded and shown directly.
        if (m.type == IMMessageEntity.TYPE_IMAGE && m.localPath != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(m.localPath));
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        } else if (m.type == IMMessageEntity.TYPE_IMAGE) {
            text.setText("[图片]");
            // Until the download sets localPath, every bind of this row starts another request.
            download(m);
        } else if (m.type == IMMessageEntity.TYPE_LOCATION) {
            // Location content is the JSON from SelectLocationActivity; only its address field is
            // shown.
            text.setText("[位置] " + JSON.parseObject(m.content).getString("address"));
        } else {
            text.setText(m.content);
        }
        ((TextView) view.findViewById(R.id.msg_state)).setText(m.isSelf ? STATES[m.state] : "");
        return view;
    }

    /**
     * 对方的图片: 从服务器取回, 存为本地文件后显示
     */
    private void download(final IMMessageEntity m) {
        // Posts the stored address under Address; the reply data is the file as Base64 text. Only
        // success is handled, so on failure the row keeps its placeholder.
        ApiClient.post("file/download", Collections.singletonMap("Address", (Object) m.content), new RequestCallback() {
            @Override
            public void onSuccess(Object data, int status) {
                // Named by msgId in the cache directory, so each message has one file and a repeat
                // download overwrites it.
                File file = new File(context.getCacheDir(), m.msgId);
                try {
                    Files.write(file.toPath(), Base64.decode((String) data, Base64.DEFAULT));
                    // Setting localPath moves the next bind to the image branch; this changes only
                    // the entity in the adapter's list.
                    m.localPath = file.getPath();
                    notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
