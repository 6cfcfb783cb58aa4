// Stand-in for the channel framework that loads JingdianChannelAPI (the host program): the listener the game
// gives at login to hear of a later logout. Called members only.
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
