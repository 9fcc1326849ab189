/* Stand-in for the Umeng update service (not rebuilt): every check answers "no update". */
package com.umeng.update;

/** The answer of an update check. */
public class UpdateResponse {

    public boolean hasUpdate;
}
