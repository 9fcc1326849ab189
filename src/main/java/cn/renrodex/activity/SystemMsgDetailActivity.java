/*
 * Shows the full text of one system message, read from the "content" extra that the message list
 * sets for pushType 0 items.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.activity.utils.CompactUtils;

public class SystemMsgDetailActivity extends ModelPaneActivity
{
	private TextView mSystemMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_msg_detail);
		initTitle();
		// initView must run first, because update writes into the TextView it finds.
		initView();
		update();
	}
	
	private void update()
	{
		Intent intent = getIntent();
		String systemMsg = intent.getStringExtra("content");
		mSystemMsg.setText(systemMsg);
	}
	
	private void initView()
	{
		mSystemMsg = (TextView) findViewById(R.id.sys_msg_detail_content);		
	}

	private void initTitle(){
		CompactUtils.getTitleText(SystemMsgDetailActivity.this).setText(R.string.system_message);
		// The title bar's right button is hidden, so this screen offers no actions.
		findViewById(R.id.right_layout).setVisibility(View.GONE);
	}
}
