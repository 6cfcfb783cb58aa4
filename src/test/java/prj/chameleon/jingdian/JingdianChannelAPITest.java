package prj.chameleon.jingdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldevex.jdsdk.SdkTestCase;
import com.reyun.sdk.TrackingIO;

import org.junit.Test;

public class JingdianChannelAPITest extends SdkTestCase {
    @Test
    public void exitReachesTheSdkAndEndsTracking() {
        api.exit(game, callback);

        assertEquals("[26 null]", results.toString());
        assertTrue(TrackingIO.events.contains("exitSdk"));
    }
}
