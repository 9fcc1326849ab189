/* Stand-in for the Umeng update service (not rebuilt): every check answers "no update". */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
