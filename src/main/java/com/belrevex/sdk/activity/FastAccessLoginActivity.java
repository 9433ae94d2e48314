/*
 * Test login screen built entirely in code, with account and password fields, a login button, a
 * register button and a scrollable note listing channel lifecycle methods not yet invoked. Login
 * posts passport, password and productId to the url from the starting intent; an accepted response
 * goes through handler, which returns it with the credentials as RESULT_OK and finishes. Register
 * opens a dialog whose Commit posts a new account with defaultPassword to the channel's open API
 * and, on success, fills both fields. Cached credentials from the channel's SharedPreferences are
 * loaded last in onCreate, and Back ends with RESULT_CANCELED.
 */
package com.belrevex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FastAccessLoginActivity extends Activity {
	
	/**
	 * A new EditText is made on each register tap; the commit listener reads the newest one.
	 */
	private EditText mEtRegisterAccount = null;
	/**
	 * Written by onCreate and also by the register callback after a successful sign-up.
	 */
	private EditText editText_account;
	private EditText editText_password;
	
	private final String defaultAccount="";
	/**
	 * Serves as the initial password text, the password of every registered account and the
	 * fallback when no password is cached; the register dialog title repeats it as literal text,
	 * so both change together.
	 */
	private final String defaultPassword="abcdef";
	
	/**
	 * Used only by the registration dialog, which creates mEtRegisterAccount before showing, so
	 * mEtRegisterAccount is non-null whenever this listener fires.
	 */
	private DialogInterface.OnClickListener mRegisterCommitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog sets only a positive button, so only that case does any work.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                	// Surrounding spaces are trimmed before validation, so " bob " registers as
                	// "bob".
                	String account = mEtRegisterAccount.getText().toString().trim();
                	
                	// The pattern allows only letters, digits and underscores, with no underscore
                	// at either end: "a_b1" passes, while "_ab", "ab_" and "a-b" fail. AlertDialog
                	// buttons dismiss the dialog, so after this toast the user must tap register
                	// again.
                	if(TextUtils.isEmpty(account)||!Pattern.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_]+$", account)) {
                		Toast.makeText(FastAccessLoginActivity.this, "请输入合法的账号！\n账号必须只有字母、数字和下划线且不能以下划线开头和结尾", Toast.LENGTH_SHORT).show();
                		return;
                	}
                	
                	// Product id and API base URL come from the channel singleton, not from the
                	// intent extras the login button uses.
                	BuildPackageInfo bpi = FASTACCESSChannelInterfaceImpl.instance.getBuildPackageInfo();
            		Map<String, String> params=new HashMap<String, String>();				
            		params.put("account", account);	
            		params.put("password",defaultPassword);	
            		params.put("productId", bpi.getProductId()+"");		
            		new HttpTask(FastAccessLoginActivity.this,new AsyncHttpResponse() {
            					
                		@Override
                		public void getMsg(int status, String response) {
                			// A response counts only if status is 1 and the body is non-null and
                			// does not start with the connection-failure text. Every other case is
                			// reported as a timeout.
                			if(1==status&&response!=null&&!response.startsWith("failed to connect to")){
                				Log.d("fastaccess", "登录请求结果："+response);
                				JSONObject jsonObject=JSON.parseObject(response);
                				String code=jsonObject.getString("code");
                				Log.d("fastaccess", "登录结果code："+code);
                				if(code.equals("SUCCESS")){
                					Toast.makeText(FastAccessLoginActivity.this, "注册成功！", Toast.LENGTH_LONG).show();
                					// On SUCCESS the new account and the default password are put
                					// into the login fields, ready for the login button.
                					editText_account.setText(account);
                	        		editText_password.setText(defaultPassword);
                				}else{
                					// Other codes show the server's desc, with an exception id
                					// added for SYSTEM_EXCEPTION.
                					Toast.makeText(FastAccessLoginActivity.this, createFailInfo(jsonObject), Toast.LENGTH_LONG).show();
                				}
                			}else{
                				Toast.makeText(FastAccessLoginActivity.this, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                			}
                							
                		}
            		})
            		.setUrl(bpi.getAccessOpenApiUrl() + "/login/register.hl")		
                    .setParams(params)
                    .executeOnHttpTaskExecutor();		
                    break;
                    default:break;
            }
        }
	};

	/**
	 * Converts dp to pixels with the display density and truncates: at density 1.5, 1dp gives 1.5
	 * and becomes 1.
	 */
	private int dipToPx(float dip){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
	/**
	 * Uses the scaled density, so results follow the user's font size: at scale 3, 80sp gives 240
	 * px.
	 */
	private int spToPx(float sp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xffeeeeee);
        
        //account
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.WHITE);
        // These paddings, and the margins set with literal numbers, are raw pixels, not converted.
        relativeLayout.setPadding(0, 21, 0, 10);
        editText_account=new EditText(this);
        // The id lets the label's RelativeLayout rules align to this field; the password field
        // uses its own id in a separate layout.
        editText_account.setId(1);
		editText_account.setInputType(InputType.TYPE_CLASS_TEXT);	
		// The 80sp left padding reserves room for the label, which sits over the field's left edge
		// in the same RelativeLayout.
		editText_account.setPadding(spToPx(80), 0, 0, 0);
		// Replaced later by the cached account read at the end of onCreate.
		editText_account.setText(defaultAccount);
		editText_account.setTextColor(Color.BLACK);
		editText_account.setSaveEnabled(true);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, dipToPx(1), 0);
		relativeLayout.addView(editText_account,layoutParams);
		TextView textView = new TextView(this);
        textView.setText("用户名：");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(0xff3f3f3f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        textView.setPadding(dipToPx(7), 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Matching top and bottom to the field, plus vertical centre gravity, lines the label up
        // with the typed text.
        layoutParams7.addRule(RelativeLayout.ALIGN_BOTTOM, editText_account.getId());
        layoutParams7.addRule(RelativeLayout.ALIGN_TOP, editText_account.getId());
        relativeLayout.addView(textView,layoutParams7);
        LinearLayout.LayoutParams layoutParams_r = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams_r.setMargins(15, 62, 15, 0);
		linearLayout.addView(relativeLayout,layoutParams_r);
       
        //password
        RelativeLayout relativeLayout2 = new RelativeLayout(this);
        relativeLayout2.setBackgroundColor(Color.WHITE);
        relativeLayout2.setPadding(0, 21, 0, 10);
        editText_password = new EditText(this);
        // The password variation hides the typed characters.
        editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText_password.setId(2);
        editText_password.setPadding(spToPx(80), 0, 0, 0);
        editText_password.setText(defaultPassword);
        editText_password.setTextColor(Color.BLACK);
        editText_password.setSaveEnabled(true);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(0, 0, dipToPx(1), 0);
        relativeLayout2.addView(editText_password,layoutParams2);
        TextView textView2 = new TextView(this);
        textView2.setText("密    码：");
        textView2.setGravity(Gravity.CENTER_VERTICAL);
        textView2.setTextColor(0xff3f3f3f);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        textView2.setPadding(dipToPx(7), 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams7j = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams7j.addRule(RelativeLayout.ALIGN_BOTTOM, editText_password.getId());
        layoutParams7j.addRule(RelativeLayout.ALIGN_TOP, editText_password.getId());
        relativeLayout2.addView(textView2,layoutParams7j);
        LinearLayout.LayoutParams layoutParams_r2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams_r2.setMargins(15, 0, 15, 0);
		  linearLayout.addView(relativeLayout2,layoutParams_r2);
		  
		//button
		LinearLayout linearLayout_btn = new LinearLayout(this);
		linearLayout_btn.setOrientation(LinearLayout.HORIZONTAL);
        Button button = new Button(this);
	    button.setGravity(Gravity.CENTER);
	    button.setText("模拟登录");
	    button.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
	    button.setOnClickListener(new View.OnClickListener() {
          // The starting intent must carry extras with url and productId; the account is sent as
          // passport, unlike register, which sends it as account.
          public void onClick(View v) {
        	  String account = editText_account.getText().toString();
              String pwd = editText_password.getText().toString();
          	
        	Bundle bundle = getIntent().getExtras();
        	final String url=bundle.getString("url");
        	String productId=bundle.getString("productId");
        	Map<String, String> params=new HashMap<String, String>();				
        	params.put("passport", account);	
        	params.put("password",pwd);	
        	params.put("productId", productId);				
        	new HttpTask(FastAccessLoginActivity.this,new AsyncHttpResponse() {
        					
        	@Override
        	public void getMsg(int status, String response) {
            			// Same acceptance test as registration: status 1 and a body not starting
            			// with the connection-failure text.
            			if(1==status&&response!=null&&!response.startsWith("failed to connect to")){
            				Log.d("fastaccess", "登录请求结果："+response);
            				Bundle data = new Bundle();  
            				data.putString("value", response);  
            				data.putString("passport", account);  
            				data.putString("password", pwd);  
            				Message msg = new Message();  
            				msg.setData(data);    
            				// handleMessage is called directly rather than posted, so the result
            				// is set and the activity finishes at once, on the thread running this
            				// callback.
            				handler.handleMessage(msg); 
            				
            			}else{
            				Toast.makeText(FastAccessLoginActivity.this, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
            			}
            							
            		}
        		})
        		.setUrl(url)
                .setParams(params)
                .executeOnHttpTaskExecutor();
          }
        });	
	    // Both buttons are 100dp wide with 2dp margins and sit centred in a horizontal row.
	    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(dipToPx(100), LayoutParams.WRAP_CONTENT);
		layoutParams3.setMargins(dipToPx(2), dipToPx(2), dipToPx(2), dipToPx(2));
	    linearLayout_btn.addView(button,layoutParams3);
			
		Button button2 = new Button(this);	
		button2.setText("注册");
		button2.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		button2.setOnClickListener(new View.OnClickListener() {
		        @Override
	            public void onClick(View view) {
		            // A view can have only one parent, so each dialog gets a fresh EditText rather
		            // than reusing the previous dialog's one.
		            mEtRegisterAccount = new EditText(FastAccessLoginActivity.this);
		            // Not cancelable, so Back or an outside tap cannot close it; only Commit does.
		            new AlertDialog.Builder(FastAccessLoginActivity.this)
		                    .setTitle("请输入用户名，密码默认为abcdef")
		                    .setCancelable(false)
		                    .setView(mEtRegisterAccount)
		                    .setPositiveButton("Commit", mRegisterCommitListener)
		                    .show();
		        }
		    });
		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(dipToPx(100), LayoutParams.WRAP_CONTENT);
		layoutParams4.setMargins(dipToPx(2), dipToPx(2), dipToPx(2), dipToPx(2));
		linearLayout_btn.addView(button2,layoutParams4);
		
		LinearLayout.LayoutParams layoutParams_btn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_btn.gravity = Gravity.CENTER;
		linearLayout.addView(linearLayout_btn,layoutParams_btn);
		
		ScrollView scrollview = new ScrollView(this);
		scrollview.setBackgroundColor(0xffeeeeee);
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams5.setMargins(dipToPx(15), dipToPx(15), dipToPx(15), dipToPx(15));
		linearLayout.addView(scrollview, layoutParams5);
		
		String namePre = "未调用Activity生命周期方法：\n\n";
		// Its toString text is shown in red; it is read once, in onCreate.
		String notInvokedMethods = FASTACCESSChannelInterfaceImpl.instance.getNotInvokedMethods().toString();
		String endStr = "\n\n说明：\n\n1.此界面为测试渠道登录界面，仅会出现在游戏母包中，在打出的渠道包中此界面会被替换成各个渠道的登录界面\n\n2.登录成功后，会回调onLoginSuccess\n\n3.登录失败或取消登录后，通常情况下会回调onLoginFailed，但有部分渠道不会进行回调；所以为了兼容所有渠道，建议游戏添加登录按钮，同时勿在登陆界面做阻塞操作";
		
		SpannableStringBuilder builder = new SpannableStringBuilder(namePre+notInvokedMethods+endStr);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan defSpan = new ForegroundColorSpan(0xff3f3f3f);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
		// Spans follow the concatenation order using string lengths: the 20-character header is
		// blue over [0, 20), the method list red over [20, 20 + its length), and the notes dark
		// grey to the end.
		int start=0,end=start+namePre.length();
		builder.setSpan(blueSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		start=end;
		end=start+notInvokedMethods.length();
		builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		start=end;
		end=start+endStr.length();
		builder.setSpan(defSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		TextView tvNotInvokedMethods = new TextView(this);
		tvNotInvokedMethods.setText(builder);
		LinearLayout.LayoutParams layoutParams6= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollview.addView(tvNotInvokedMethods,layoutParams6);
		
		ViewGroup.LayoutParams layoutParams_etc = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The content view is the vertical LinearLayout holding both fields, the button row and
		// the scroll view.
		setContentView(linearLayout,layoutParams_etc);
		
		//读取缓存的信息
		SharedPreferences sp = FASTACCESSChannelInterfaceImpl.instance.getSharedPreferences();
		// Read after the fields are built, so cached values replace the defaults set above. A login
		// removes the cached password, so the password falls back to defaultPassword.
		editText_account.setText(sp.getString(FASTACCESSChannelInterfaceImpl.SP_LOGIN_UN_KEY, ""));
		editText_password.setText(sp.getString(FASTACCESSChannelInterfaceImpl.SP_LOGIN_PWD_KEY, defaultPassword));
	}
	
    /**
     * Returns the response's desc; for SYSTEM_EXCEPTION, matched ignoring case, it appends the
     * exception id, e.g. "SYSTEM_EXCEPTION,ID=42".
     */
    private String createFailInfo(JSONObject jsonObject) {
        String desc = jsonObject.getString("desc");
        if("SYSTEM_EXCEPTION".equalsIgnoreCase(desc)) {
            desc+= ",ID="+jsonObject.getString("exceptionId");
        }
        return desc;
    }

 //返回响应事件处理  
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler(){  
         @Override  
           public void handleMessage(Message msg) {  
                super.handleMessage(msg);    
                Bundle bundle = msg.getData();            
                Intent data=new Intent();
				data.putExtra("value", bundle.getString("value"));
				data.putExtra("passport", bundle.getString("passport"));
				data.putExtra("password",bundle.getString("password"));
				setResult(RESULT_OK, data);
				finish();             
        }
     };
    
    /* 监听返回按钮 */  
	@Override  
    public void onBackPressed() {  
        // The cancel result is set before super.onBackPressed finishes the activity; set later, it
        // would not reach the caller.
        this.setResult(RESULT_CANCELED);  
        super.onBackPressed();  
    } 
}
