// Stand-in for the channel framework that loads JingdianChannelAPI (the host program): the logged-in
// player a channel keeps. Called members only.
package prj.chameleon.channelapi;

public class UserInfo {
    public String uid;
    public String name;
    public String sessionID;

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", name=" + name + ", sessionID=" + sessionID + "}";
    }
}
