/*
 * Builds its whole layout in code from the intent extras "data", "itemName" and "amount". The pay
 * callback is looked up on FASTACCESSChannelInterfaceImpl.instance at each use. Every path reports
 * to that callback before the screen closes.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Test pay screen. It shows the item and the amount and simulates the channel's payment: success
 * sends the order ("data") to the test channel's notify URL, and the game's pay callback hears the
 * charge server's answer; failure or backing out fails the pay.
 */
public class FastAccessNotifyActivity extends Activity {

	/**
	 * Converts dp to pixels for the screen's density; at density 2.0, 200 dp gives 400 px, with
	 * the int cast dropping any fraction.
	 */
	private int dipToPx(float dip){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// data is the order string: it is displayed, posted back unchanged as the "data" param,
		// and passed to onSuccess.
		final String data = getIntent().getStringExtra("data");
		LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xffeeeeee);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textView = new TextView(this);
        // amount defaults to 0 when its extra is absent, and a missing itemName or data prints as
        // "null".
        textView.setText("商品：" + getIntent().getStringExtra("itemName") + "\n金额：" + getIntent().getIntExtra("amount", 0) + "\n订单：" + data);
        textView.setTextColor(0xff3f3f3f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, dipToPx(20), 0, dipToPx(20));
        linearLayout.addView(textView, layoutParams);

        Button button = new Button(this);
        button.setText("模拟支付成功");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                // HttpTask sends a GET here, since setPost is never called, with data as its only
                // param. It makes one try by default, shows a loading dialog on this activity, and
                // answers on the UI thread.
                new HttpTask(FastAccessNotifyActivity.this, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String response) {
                        Log.d("fastaccess", "支付通知结果：" + response);
                        // Only the charge server's "ok" means the order was paid.
                        if (1 == status && "ok".equals(response)) {
                            FASTACCESSChannelInterfaceImpl.instance.getPayCallback().onSuccess(data);
                        } else {
                            Toast.makeText(FastAccessNotifyActivity.this, "支付通知失败！", Toast.LENGTH_LONG).show();
                            FASTACCESSChannelInterfaceImpl.instance.getPayCallback().onFail("支付通知失败:" + response);
                        }
                        // The screen finishes after either callback, so it closes whatever the
                        // server answered.
                        finish();
                    }
                }).setUrl(FASTACCESSChannelInterfaceImpl.instance.getBuildPackageInfo().getNotifyUrl())
                        .setParams(params)
                        .executeOnHttpTaskExecutor();
            }
        });
        linearLayout.addView(button, new LinearLayout.LayoutParams(dipToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT));

        Button button2 = new Button(this);
        button2.setText("模拟支付失败");
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button2.setTextColor(Color.RED);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This path fails the pay without contacting any server.
                FASTACCESSChannelInterfaceImpl.instance.getPayCallback().onFail("模拟支付失败");
                finish();
            }
        });
        linearLayout.addView(button2, new LinearLayout.LayoutParams(dipToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(linearLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

    /* 监听返回按钮 */
	@Override
    public void onBackPressed() {
        // Backing out reports onFail before the activity finishes, so the game hears a
        // cancellation even when no button was pressed.
        FASTACCESSChannelInterfaceImpl.instance.getPayCallback().onFail("取消支付");
        super.onBackPressed();
    }
}
