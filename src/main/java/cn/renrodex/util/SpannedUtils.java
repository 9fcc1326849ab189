/*
 * Builds coloured and clickable text for Android TextViews. red and blue wrap content in an HTML
 * font tag and parse it with Html.fromHtml. Both topicAndcontent overloads place topic before
 * content in one SpannableString and colour the first topic.length() characters with R.color.c9.
 * The ModelActivity overload also makes that prefix open TagTopicsActivity for the given Topic.
 */
package cn.renrodex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.TagTopicsActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.topic.model.Topic;
import cn.renrodex.view.TextViewFixTouchConsume;

public class SpannedUtils {
    
    public static Spanned red(String content){
        return Html.fromHtml("<font color=\"#ee687d\">" + content + "</font>");
    }

    public static Spanned blue(String content){
        return Html.fromHtml("<font color=\"#349ddb\">" + content + "</font>");
    }
    
    public static void topicAndcontent(Activity activity,TextViewFixTouchConsume contentText,String topic, String content){
    	SpannableString styledText = new SpannableString(topic + content);
    	// The span covers only the topic prefix: with topic "#news#" and content "hi", characters
    	// 0 to 5 are coloured and "hi" is not.
    	styledText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.c9)), 0, topic.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        contentText.setText(styledText);
        contentText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        contentText.setHighlightColor(Color.TRANSPARENT);
    }
    
    
    public static void topicAndcontent(final ModelActivity modelActivity,TextViewFixTouchConsume contentView,final Topic item,String topic, String content,final int from){
    	SpannableString styledText = new SpannableString(topic + content);
    	styledText.setSpan(new ForegroundColorSpan(modelActivity.getResources().getColor(R.color.c9)), 0, topic.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); //0-topic.length()颜色
        ClickableSpan clickspan = new ClickableSpan() {//创建一个class继承ClickableSpan
            @Override
            public void updateDrawState(TextPaint ds) {
	           	super.updateDrawState(ds);
	            // Sets the prefix colour again at draw time, because the ClickableSpan default
	            // applies the link colour and an underline.
	            ds.setColor(modelActivity.getResources().getColor(R.color.c9));
	            ds.setUnderlineText(false);//去掉下划线
            }

	        @Override
	        public void onClick(View arg0) {
	            // Passes tagId, tagName and from as extras under those key names.
	            Intent intent = new Intent(modelActivity, TagTopicsActivity.class);
	   
	            intent.putExtra("tagId",item.tagId);
	            intent.putExtra("tagName",item.tagName);
	            intent.putExtra("from", from);
	            modelActivity.startActivity(intent);
	        }
        };
        
        styledText.setSpan(clickspan, 0, topic.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); //0-topic.length() 点击的位置
        contentView.setText(styledText);
        // A link movement method is what lets the view deliver taps to the clickable span. The
        // transparent highlight keeps a pressed span from being shaded.
        contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.TRANSPARENT);
}
}
