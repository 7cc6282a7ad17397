/*
 * Each call builds a new AMSDKAPIImpl; no instance is shared between calls.
 */
package net.ixvino.amsdk.api;

import net.ixvino.amsdk.impl.AMSDKAPIImpl;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AMSDK {
  public static AMSDKAPI getVideoAdvAPI() {
    return new AMSDKAPIImpl();
  }
}
