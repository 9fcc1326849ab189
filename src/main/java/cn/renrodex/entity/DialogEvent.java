/*
 * Carries a dialog event name, an operation flag and named arguments.
 */
package cn.renrodex.entity;

import java.util.Map;

public class DialogEvent {

    public String event;

    public boolean isOperation;

    public Map<String, Object> args;
}
