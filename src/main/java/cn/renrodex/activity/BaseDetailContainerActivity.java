/*
 * Hosts a detail screen inside an ActivityGroup by starting a child activity through the
 * LocalActivityManager and putting that child's decor view into a FrameLayout. It can flip the
 * container between a detail child and a comment child with a two-stage 3D rotation. applyRotation
 * runs the first stage on the container, accelerating from start to end. When that stage ends,
 * DisplayNextView posts SwapViews, which replaces the container's only child and then runs the
 * second stage from -90 to 0. The "type" and "typeId" extras read in onCreate are copied into
 * every child intent, along with this activity in the child's extras bundle.
 */
package cn.renrodex.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import cn.renrodex.R;
import cn.renrodex.rotate3danimation.ITimeLineHandler;
import cn.renrodex.rotate3danimation.Rotate3dAnimation;

public class BaseDetailContainerActivity extends ActivityGroup implements
        ITimeLineHandler{

    /**
     * Read from the launching intent's "type" extra and passed on unchanged to every child.
     */
    private int mType;

    private long mTypeId;

    /** The m container. */
    private FrameLayout mContainer = null;

    private View mChildView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initIntent must run before the child intent is built, because mType and mTypeId are
        // copied into it. The launching intent must carry extras, since getExtras() is
        // dereferenced directly.
        setContentView(R.layout.activity_base_container);
        initIntent();
        mContainer = (FrameLayout)findViewById(R.id.timeline_base_container);
        mContainer.removeAllViews();
        Intent it = new Intent(this, BaseDetailActivity.class);
        it.putExtra("type", mType);
        it.putExtra("typeId", mTypeId);
        it.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        Bundle bundle=new Bundle();
        bundle.putSerializable("BaseDetailActivity",this);
        it.putExtras(bundle);
        // SwapViews reuses the same id "Deatil", so the manager tracks one detail child under a
        // single key.
        mChildView = getLocalActivityManager().startActivity("Deatil", it)
                .getDecorView();
        mContainer.addView(mChildView);
        // Keeps the container's drawing cache during animations, because the container itself is
        // what gets rotated.
        mContainer.setPersistentDrawingCache(FrameLayout.PERSISTENT_ANIMATION_CACHE);
    }

    private void initIntent() {
        mType = getIntent().getExtras().getInt("type");
        mTypeId = getIntent().getExtras().getLong("typeId");
    }
    private final class DisplayNextView implements Animation.AnimationListener {

        /** The m position. */
        private final int mPosition;

        /**
         * Instantiates a new display next view.
         * 
         * @param position the position
         */
        private DisplayNextView(int position) {

            mPosition = position;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Posting runs the swap on the UI thread after this callback returns, not in the
            // middle of the animation-end dispatch.
            mContainer.post(new BaseDetailContainerActivity.SwapViews(mPosition));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * The Class SwapViews.
     */
    private final class SwapViews implements Runnable {

        /** The m position. */
        private final int mPosition;

        /**
         * Instantiates a new swap views.
         * 
         * @param position the position
         */
        public SwapViews(int position) {

            mPosition = position;
        }

        @Override
        public void run() {

            Rotate3dAnimation rotation = null;
            // The center is measured when the swap runs, so it matches the container's current
            // size.
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            // Any position of 0 or more shows the detail child, and -1 or lower shows the comment
            // child. The container is emptied first in both branches, so only one child view is
            // ever attached.
            if (mPosition > -1) {
                mContainer.removeAllViews();
                Intent it = new Intent(BaseDetailContainerActivity.this, BaseDetailActivity.class);
                it.putExtra("type", mType);
                it.putExtra("typeId", mTypeId);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle=new Bundle();
                bundle.putSerializable("BaseDetailActivity",BaseDetailContainerActivity.this);
                it.putExtras(bundle);
                mChildView = getLocalActivityManager().startActivity("Deatil", it)
                        .getDecorView();
                mContainer.addView(mChildView);
                // The second stage starts with the content edge-on at -90 and turns it to 0 so it
                // faces the viewer. Both branches use the same depth of 310.
                rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);

            } else {
                mContainer.removeAllViews();
                Intent it = new Intent(BaseDetailContainerActivity.this, BaseDeatilCommentActivity.class);
                it.putExtra("type", mType);
                it.putExtra("typeId", mTypeId);
                it.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                Bundle bundle=new Bundle();
                // The comment child gets this activity under the key
                // "BaseDetailContainerActivity", while the detail child uses "BaseDetailActivity".
                bundle.putSerializable("BaseDetailContainerActivity",BaseDetailContainerActivity.this);
                it.putExtras(bundle);
                mChildView = getLocalActivityManager().startActivity(
                        "Comment", it).getDecorView();
                mContainer.addView(mChildView);
                rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
            }
            // 500 ms, matching the first stage. fillAfter keeps the final angle once the animation
            // ends.
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            mContainer.startAnimation(rotation);
        }
    }

    /**
     * Only starts the first stage; the swap happens when it ends. For example, applyRotation(-1,
     * 0, 90) turns the container from 0 to 90 degrees, then shows the comment child rotating in
     * from -90.
     */
    @Override
    public void applyRotation(int position, float start, float end) {

        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY,
                310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));
        mContainer.startAnimation(rotation);
    }

}
