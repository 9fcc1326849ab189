/*
 * Declares a serializable callback that applies a rotation for a position between start and end
 * values, plus two constant activity simple names.
 */
package cn.renrodex.rotate3danimation;

import java.io.Serializable;

public interface ITimeLineHandler extends Serializable {

    void applyRotation(int position, float start, float end);

    public static final class TimelineClazzSimpleName {
        public static final String COMMENT = "BaseDetailContainerActivity";
        public static final String DETAIL = "BaseDetailActivity";
    }
}
