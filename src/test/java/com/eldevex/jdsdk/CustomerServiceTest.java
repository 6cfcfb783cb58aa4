/*
 * Drives the customer-service screen after a certified account has logged in. It covers filtering
 * the question list and opening an answer, loading the complaint and online-service pages with the
 * session token, and handing files back to the complaint page's upload request. Each test opens
 * the screen through openService. The file tests capture whatever the page's chooser callback
 * receives in the chosen list.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.eldevex.jdsdk.activity.CustomerServiceActivity;
import com.eldevex.jdsdk.widget.ProgressWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class CustomerServiceTest extends SdkTestCase {
    /**
     * Collects every Uri array, or null, that the file chooser hands back, in call order. JUnit
     * makes a fresh instance for each test, so each test starts with it empty. The copy-on-write
     * list lets additions made on another thread be read here.
     */
    private final List<Uri[]> chosen = new CopyOnWriteArrayList<>();

    @Test
    public void questionListFiltersAndShowsAnswers() throws Exception {
        CustomerServiceActivity service = openService();
        ListView list = view(service, "jd_callservice_que");
        // Both counts are checked so that the adapter holds three questions and the list has laid
        // out three rows before a row is clicked.
        waitFor("questions", () -> list.getCount() == 3 && list.getChildCount() == 3);

        SearchView search = view(service, "jd_callservice_search");
        // The query matches one question only through its answer text, so one row remains, and its
        // question view is the one clicked.
        search.setQuery("订单号", false);
        waitFor("filtered by answer", () -> list.getCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(com.eldevex.jdsdk.utils.ResourceUtils.getViewId(service, "jd_tv_question"))
                .performClick();
        assertEquals(View.VISIBLE, view(service, "ll_questionandanswer").getVisibility());
        assertEquals("充值未到账怎么办？", this.<TextView>view(service, "jd_tv_service_question").getText().toString());
        assertEquals("请稍候片刻，或联系在线客服提供订单号。",
                this.<TextView>view(service, "jd_tv_service_answer").getText().toString());

        // Going back shows the help panel again and hides the answer; clearing the query then
        // brings back all three questions.
        view(service, "jd_tv_callservice_back").performClick();
        assertEquals(View.VISIBLE, view(service, "jd_ll_callsercice_help").getVisibility());
        assertEquals(View.GONE, view(service, "ll_questionandanswer").getVisibility());
        search.setQuery("", false);
        waitFor("whole list", () -> list.getCount() == 3);
    }

    @Test
    public void complaintAndOnlineServicePagesCarryTheToken() throws Exception {
        CustomerServiceActivity service = openService();
        // The first token the server issued is the one both pages are expected to append as
        // access_token.
        String token = server.tokens.keySet().iterator().next();
        view(service, "jd_bt_complaint").performClick();
        assertEquals(View.VISIBLE, view(service, "jd_ll_complaint").getVisibility());
        assertEquals("https://api.service-host.example/custom/appeal/shensu.html?access_token=" + token,
                shadowOf((WebView) view(service, "jd_wv_appeal")).getLastLoadedUrl());

        view(service, "jd_bt_callservice2").performClick();
        assertEquals(View.VISIBLE, view(service, "jd_rl_callservice").getVisibility());
        assertEquals("https://api.service-host.example/custom/rgkf.php?access_token=" + token,
                shadowOf((WebView) view(service, "jd_wv_callservice")).getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsBackAGalleryImageOrACameraPhoto() throws Exception {
        CustomerServiceActivity service = openService();
        ShadowActivity shadow = shadowOf(service);

        // Item 1 of the chooser dialog picks from the gallery: the started intent is answered with
        // a content Uri, which reaches the page as the first element of the first callback.
        shadowOf(chooser(service)).clickOnItem(1);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen.get(0)[0]);

        // Item 0 takes a photo: the camera permission is asked for first, and the capture intent
        // starts only after the grant is delivered with request code 3.
        shadowOf(chooser(service)).clickOnItem(0);
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        service.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.eldevex.jdsdk.fileprovider", photo.getAuthority());
        // The camera returns no data, so the Uri handed back is the output Uri the capture intent
        // was given, under the fileprovider authority.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo, chosen.get(1)[0]);
    }

    @Test
    public void cancelledChooserHandsBackNothing() throws Exception {
        CustomerServiceActivity service = openService();
        // Cancelling is handled through the main looper, so it is idled before checking that the
        // callback got exactly one null.
        chooser(service).cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    /**
     * Logs in a certified account and brings the activity through create, start and resume, so its
     * views and pages exist before a test touches them.
     */
    private CustomerServiceActivity openService() throws Exception {
        server.addAccount("player01", "secret01").certified = true;
        initSdk();
        logIn("player01", "secret01");
        return Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
    }

    /** The complaint page asks for a file, as its upload field does. */
    private AlertDialog chooser(CustomerServiceActivity service) {
        ProgressWebView page = view(service, "jd_wv_appeal");
        // onShowFileChooser must return true, meaning the request is taken and the callback will
        // be answered; the dialog it shows is then the latest alert dialog.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, chosen::add, null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
