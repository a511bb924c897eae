/*
 * Reads the current position once, shows a single button describing it, and on tap returns it as a
 * JSON string extra named locationParam with RESULT_OK. Without a position it shows a toast and
 * closes without setting a result.
 */
package com.garlevel.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.garlevel.util.LocationUtils;
import com.garlevel.util.ToastUtils;

/**
 * 显示当前位置, 以 locationParam 返回
 */
public class SelectLocationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double[] location = LocationUtils.getLocation();
        if (location == null) {
            ToastUtils.show(this, "无法获取当前位置");
            finish();
            return;
        }
        final JSONObject param = new JSONObject();
        // The location array is read as longitude at index 0 and latitude at index 1.
        param.put("longitude", location[0]);
        param.put("latitude", location[1]);
        // The address is readable text built from the coordinates to five decimals;
        // IMMessageAdapter shows only this field for location messages.
        param.put("address", String.format("经度 %.5f, 纬度 %.5f", location[0], location[1]));
        Button send = new Button(this);
        send.setText("发送位置: " + param.getString("address"));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("locationParam", param.toJSONString()));
                finish();
            }
        });
        setContentView(send);
    }
}
