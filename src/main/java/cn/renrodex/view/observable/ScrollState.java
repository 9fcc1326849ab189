/*
 * The three scroll states, STOP, UP and DOWN, passed to onUpOrCancelMotionEvent.
 */
package cn.renrodex.view.observable;

public enum ScrollState {
    STOP, UP, DOWN
}
