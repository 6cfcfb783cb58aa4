// Stand-in for the channel framework that loads JingdianChannelAPI (the host program): the result callback
// it hands to each channel call. Called members only.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
