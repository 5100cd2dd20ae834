/*
 * Gives Flutter the current network state from NetworkTool and a call that opens the Google Play
 * store.
 */
package data.flutterServer.imp;

import galteto.android.CommonTool;
import galteto.android.common.NetworkTool;

import data.flutterServer.MethodBase;

public class MethodCommon extends MethodBase {

    public int getNetwork(){
        return NetworkTool.getNetwork();
    }

    public  void goPlayStore(){
        CommonTool.goGooglePlay();
    }
}
