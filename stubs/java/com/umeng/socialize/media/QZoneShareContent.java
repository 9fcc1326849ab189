/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.media;

public class QZoneShareContent extends UMediaObject {
}
