/* Stand-in for the Umeng update service (not rebuilt): every check answers "no update". */
package com.umeng.update;

/** Told which button of the update dialog was pressed. */
public interface UmengDialogButtonListener {

    void onClick(int status);
}
