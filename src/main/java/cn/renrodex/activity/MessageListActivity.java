package cn.renrodex.activity;

import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.user.MessageManager;

public class MessageListActivity extends ModelActivity {
	
	private MessageManager mMessageManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View messageView = getLayoutInflater().inflate(R.layout.activity_messagelist, null);
		setContentView(messageView);

		this.initTitle();
		this.initContent(messageView);
	}

	private void initTitle() {
		CompactUtils.getTitleText(this).setText(getString(R.string.message_title));
	}

	/**
	 * MessageManager does the work here. The order is request handlers first, then list views,
	 * then the first load.
	 */
	private void initContent(View view){
		mMessageManager = new MessageManager(this);
		mMessageManager.initRequest();
		mMessageManager.initList(getLayoutInflater(), view);
		// This runs only after initRequest and initList, since the load relies on both being set
		// up.
		mMessageManager.updateMessageList();
	}
}
