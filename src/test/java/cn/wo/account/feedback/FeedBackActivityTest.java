package cn.wo.account.feedback;

import static cn.wo.account.AccountSteps.await;
import static cn.wo.account.AccountSteps.init;
import static cn.wo.account.AccountSteps.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.wo.account.AccountSteps;
import cn.wo.account.R;
import cn.wo.account.UnicomAccount;
import cn.wo.account.ysq.album.activity.AlbumActivity;
import stubs.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    @ClassRule
    public static final ExternalResource SERVER = AccountSteps.SERVER;

    @Test
    public void sendsTypeTextContactAndAnAlbumImage() throws Exception {
        init();
        login("18600000001");
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UnicomAccount.getInstance().launchFeedBackPage(host, (code, msg) -> { });
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        FeedBackActivity page = Robolectric.buildActivity(FeedBackActivity.class, started[0]).setup().get();
        RecyclerView types = page.findViewById(R.id.rv_feedback_fout);
        await(() -> types.getChildCount() == 4);
        types.getChildAt(1).findViewById(R.id.tv_auto_feedbacck).performClick();

        RecyclerView images = page.findViewById(R.id.rv_feedbackview);
        images.getChildAt(0).findViewById(R.id.ll_addImage).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_text_photo).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView grid = (RecyclerView) content.getChildAt(0);
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        content.getChildAt(1).performClick();
        shadowOf(page).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        await(() -> images.getChildCount() == 2);

        ((EditText) page.findViewById(R.id.et_feedback)).setText("登录后页面空白");
        ((EditText) page.findViewById(R.id.et_feedback_phone)).setText("18600000001");
        page.findViewById(R.id.tv_commit).performClick();
        await(() -> page.findViewById(R.id.ll_feedback_success).isShown());
        JSONObject sent = AccountServer.feedbacks().get(0);
        assertEquals("体验问题", sent.getString("feedbackName"));
        assertEquals("登录后页面空白", sent.getString("feedbackContent"));
        assertEquals(1, sent.getJSONArray("picUrls").length());
    }
}
