/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.bean;

/** The service's data about the app; the stand-in keeps none. */
public class SocializeEntity {
}
