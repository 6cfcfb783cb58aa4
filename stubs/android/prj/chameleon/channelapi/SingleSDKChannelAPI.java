// Stand-in for the channel framework that loads JingdianChannelAPI (the host program): the base class a
// single-SDK channel extends. The framework itself is not rebuilt: the base methods only log, and
// mChannelId is the channel name the host sets. Called members only.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

/**
 * Holds the nested SingleSDK base, which leaves init, logout, charge, buy, exit and getPlayerInfo
 * for the channel subclass to supply, while every other hook writes one info line under the
 * SingleSDK tag and ignores its other arguments.
 */
public class SingleSDKChannelAPI {

    public abstract static class SingleSDK {
        public UserInfo userInfo;
        public String mChannelId;

        public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
            log("login");
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                    String currencyName, String payInfo, int rate, int realPayMoney,
                                    boolean allowUserChange, String notifyUrl, IDispatcherCb cb);

        public abstract void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                 String productName, String productID, String payInfo, int productCount,
                                 int realPayMoney, String notifyUrl, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public void uploadUserData(Activity activity, JSONObject params) {
            log("uploadUserData " + params);
        }

        public abstract void getPlayerInfo(Activity activity, IDispatcherCb cb);

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            log("onActivityResult " + requestCode + " " + resultCode);
        }

        public void onStart(Activity activity) {
            log("onStart");
        }

        public void onRestart(Activity activity) {
            log("onRestart");
        }

        public void onStop(Activity activity) {
            log("onStop");
        }

        public void onNewIntent(Activity activity, Intent intent) {
            log("onNewIntent");
        }

        public void onPause(Activity activity) {
            log("onPause");
        }

        public void onResume(Activity activity, IDispatcherCb cb) {
            log("onResume");
        }

        public void onDestroy(Activity activity) {
            log("onDestroy");
        }

        private void log(String event) {
            Log.i("SingleSDK", event);
        }
    }
}
