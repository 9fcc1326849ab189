/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.exception;

/** A failed sign-in; the stand-in's sign-in does not fail. */
public class SocializeException extends Exception {
}
