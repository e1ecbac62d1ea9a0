/*
 * Full-screen, titleless screen that shows the nickname from the "nickname" intent extra followed
 * by a fixed string, with only the nickname part coloured, and closes when its button is pressed.
 */
package com.ali.painting.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人资料 修改资料
 *
 */
public class ChangeInfoActivity extends BaseActivity {

    private Button mChangeBtn;
    private TextView mChangeInfo;
    private String nickName;
    private Context context = this;

    @Override
    protected void onResume() {
            super.onResume();
    	MobclickAgent.onResume(this);
      }
      protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
      }

    @Override
    protected void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.change_info_dialog);
        // initView calls length() on this value, so the starting intent must supply the extra.
        nickName = getIntent().getStringExtra("nickname");
        initView();
    }

    private void initView() {
        mChangeInfo = (TextView) findViewById(R.id.change_info_tv1);

        mChangeBtn = (Button) findViewById(R.id.change_info_btn);

        // 更改tv的颜色
        int length = nickName.length();
        SpannableStringBuilder buffer = new SpannableStringBuilder();
        buffer.append(nickName);
        buffer.append(context.getResources().getString(
                R.string.change_info_str2));
        // The span covers characters 0 to length, so only the nickname is coloured; "Amy" colours
        // indexes 0 to 2. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
        buffer.setSpan(new ForegroundColorSpan(0xff4cb2db), 0, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mChangeInfo.setText(buffer);

        mChangeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a click on the change button finishes the activity.
                if (v == mChangeBtn) {
                    ChangeInfoActivity.this.finish();
                }
            }
        });
    }

}
