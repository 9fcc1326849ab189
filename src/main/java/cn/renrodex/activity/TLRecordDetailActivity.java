/*
 * Shows one timeline diary record: its text, its creation date as the title, and up to nine
 * thumbnails in a three-by-three grid. onCreate builds the fixed grid, creates both response
 * handlers, then queries the record by the diaryId extra, and the response fills mPaths and the
 * grid. Tapping a thumbnail opens PhotoActivity over all paths at that cell's index. A confirmed
 * delete that succeeds returns RESULT_OK, posts an event and closes the screen.
 */
package cn.renrodex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.api.timeline.model.Personal;
import cn.renrodex.api.timeline.response.PersonalDetailResponse;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.OperationUtil;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TLRecordDetailActivity extends ModelActivity
{
    /**
     * Image paths of the loaded record in display order; cell i shows element i, and the photo
     * viewer receives the whole list.
     */
    private final List<String> mPaths = new ArrayList<String>();
    private TextView mDetailTitle;
    private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();
    private AsyncHttpResponseHandler mQueryRecoderDetailHandler;
    private AsyncHttpResponseHandler mDeleteThisRecoderHandler;
    /**
     * Nine image cells, index i for grid position i, plus the three row layouts holding three
     * cells each; both are filled once in initView.
     */
    private final ArrayList<LinearLayout> mImageLayouts = new ArrayList<LinearLayout>();
    private final ArrayList<LinearLayout> mLines = new ArrayList<LinearLayout>();
    private Dialog mDialog;
    private long mDiaryId;
    /** 图片布局的单击监听 */
    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The tag is the cell's grid index set in initView, which matches its position in
            // mPaths.
            int index = (Integer) v.getTag();
            Intent intent = new Intent(TLRecordDetailActivity.this, PhotoActivity.class);
            Photos photos = new Photos();
            photos.fillImgs(mPaths);
            intent.putExtra("photos", photos);
            intent.putExtra("index", index);
            startActivity(intent);
        }
    };
    /**
     * The delete dialog opens only while this is false; a failed delete sets it back to false.
     */
    private boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_record_detail);
        initView();
        initRequest();
        update();
    }

    @Override
    public void onRightButtonClick(View view)
    {
        super.onRightButtonClick(view);
        if (isClicked == false)
        {
            mDialog = DialogUtils.show(TLRecordDetailActivity.this, "删除该条留言?", new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // mDiaryId holds the diaryId of the loaded record. Before the query succeeds
                    // it is 0.
                    mTimeLineRequest.delDiary(TLRecordDetailActivity.this, mLoginKey, mDiaryId, mDeleteThisRecoderHandler);
                    mDialog.dismiss();
                }
            });
        }
    }

    private void update()
    {
        Intent intent = getIntent();
        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with extras. A missing diaryId key reads as 0.
        long diaryId = intent.getExtras().getLong("diaryId");
        mTimeLineRequest.queryDiary(this, mLoginKey, diaryId, mQueryRecoderDetailHandler);
    }

    private void initRequest()
    {
        mQueryRecoderDetailHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String json)
            {
                PersonalDetailResponse response = GsonUtils.fromJson(json, PersonalDetailResponse.class);
                update(response);
            }
        };

        mDeleteThisRecoderHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String json)
            {
                ToastUtils.show(TLRecordDetailActivity.this, "删除成功");
                // RESULT_OK tells a caller that started this screen for a result that the record
                // is gone; the "myDiray" event reaches other listeners before finish.
                setResult(Activity.RESULT_OK);
                OperationUtil.postEvent("myDiray");
                finish();
            }

            @Override
            public void onFailure(int code)
            {
                isClicked = false;
                ToastUtils.show(TLRecordDetailActivity.this, "删除失败，请重试");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport-level failures take the same path as code failures: the flag is
                // cleared and the retry toast shown.
                onFailure(0);
            }
        };
    }

    private void initTitle(String time)
    {
        CompactUtils.getTitleText(TLRecordDetailActivity.this).setText(TimeUtils.getDate(time));
        ImageView rightImage = (ImageView) findViewById(R.id.right_image);
        rightImage.setImageResource(R.drawable.timeline_personal_delete_icon);
    }

    /**
     * Runs on each successful query. It keeps diaryId for deletion, shows the text and date title,
     * appends every image path, then redraws the grid.
     */
    private void update(PersonalDetailResponse response)
    {
        final Personal data = response.data;
        mDiaryId = data.diaryId;
        mDetailTitle.setText(data.content);
        initTitle(data.createTime);
        final int size = ListUtils.getSize(data.images);
        for (int i = 0; i < size; i++)
        {
            mPaths.add(data.images.get(i));
        }
        updateImageLayout();
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        mDetailTitle = (TextView) findViewById(R.id.detail_title);
        LinearLayout linesLayout = (LinearLayout) findViewById(R.id.timeline_add_image_container);
        // Cell side is the container's layout width minus 6 dp of gaps, split three ways. With a
        // 300 px width and 6 dp equal to 12 px, each cell is (300 - 12) / 3 = 96 px. This needs
        // the container's layout width to be a fixed pixel size.
        final int imageSize = (linesLayout.getLayoutParams().width - DisplayUtils.dpToPxInt(this, 6.0F)) / 3;
        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        LinearLayout lineLayout = null;
        for (int i = 0; i < 9; i++)
        {
            // A new row starts at i = 0, 3 and 6, so cells 0–2, 3–5 and 6–8 go into rows 0, 1 and
            // 2; the rows start hidden.
            if (i % 3 == 0)
            {
                lineLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_timeline_add_image_line, null);
                linesLayout.addView(lineLayout);
                lineLayout.setVisibility(View.GONE);
                mLines.add(lineLayout);
            }
            final LinearLayout imageViewLayout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.layout_timeline_add_image_button, null);
            lineLayout.addView(imageViewLayout, imageParams);
            imageViewLayout.setTag(i);
            // The delete badge stays hidden, since this screen only displays images.
            imageViewLayout.findViewById(R.id.timeline_delete_image_item).setVisibility(View.GONE);
            imageViewLayout.setOnClickListener(mOnItemClickListener);
            mImageLayouts.add(imageViewLayout);
        }
    }

    /**
     * 更新图片布局 图片存在与否，图片的缩略图
     */
    private void updateImageLayout()
    {
        // Row visibility follows the image count: row 0 shows for at least one image, row 1 for
        // more than two, row 2 for more than five. With four images, rows 0 and 1 show, cells 0–3
        // are visible and cells 4–8 are gone.
        final int size = ListUtils.getSize(mPaths);
        if (size > 0)
        {
            mLines.get(0).setVisibility(View.VISIBLE);
        }
        else
        {
            mLines.get(0).setVisibility(View.GONE);
        }
        if (size > 2)
        {
            mLines.get(1).setVisibility(View.VISIBLE);
        }
        else
        {
            mLines.get(1).setVisibility(View.GONE);
        }
        if (size > 5)
        {
            mLines.get(2).setVisibility(View.VISIBLE);
        }
        else
        {
            mLines.get(2).setVisibility(View.GONE);
        }

        // Only the first nine paths get a cell; cells past the count are hidden.
        for (int i = 0; i < 9; i++)
        {
            LinearLayout imageLayout = mImageLayouts.get(i);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.timeline_image_item);
            ImageView imageTag = (ImageView) imageLayout.findViewById(R.id.timeline_delete_image_item);
            if (i < size)
            {
                imageLayout.setVisibility(View.VISIBLE);
                displayImage(imageView, mPaths.get(i));
                imageTag.setImageResource(R.drawable.mt_subtraction);
            }
            else
            {
                imageLayout.setVisibility(View.GONE);
            }
        }
    }

}
