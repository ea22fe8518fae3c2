package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.wo.account.feedback.FeedBackActivity;
import cn.wo.account.ysq.album.activity.AlbumActivity;
import stubs.server.AccountServer;

/** J30: a type from the config, an image picked from the album and uploaded, the feedback sent. */
public class FeedBackTest extends Jobs {
    @Test
    public void sendsTypeTextContactAndAnAlbumImage() throws Exception {
        Activity caller = caller();
        login(MOBILE);
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        UnicomAccount.getInstance().launchFeedBackPage(caller, (code, msg) -> { });
        FeedBackActivity page = opened(FeedBackActivity.class);
        RecyclerView types = page.findViewById(R.id.rv_feedback_fout);
        await(() -> types.getChildCount() == 4);
        types.getChildAt(1).findViewById(R.id.tv_auto_feedbacck).performClick();

        RecyclerView images = page.findViewById(R.id.rv_feedbackview);
        images.getChildAt(0).findViewById(R.id.ll_addImage).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_text_photo).performClick();
        AlbumActivity album = opened(AlbumActivity.class);
        ViewGroup content = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView grid = (RecyclerView) content.getChildAt(0);
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        content.getChildAt(1).performClick();
        returnResult(page, album);
        await(() -> images.getChildCount() == 2);

        ((EditText) page.findViewById(R.id.et_feedback)).setText("登录后页面空白");
        ((EditText) page.findViewById(R.id.et_feedback_phone)).setText(MOBILE);
        page.findViewById(R.id.tv_commit).performClick();
        await(() -> page.findViewById(R.id.ll_feedback_success).isShown());
        JSONObject sent = AccountServer.feedbacks().get(0);
        assertEquals("体验问题", sent.getString("feedbackName"));
        assertEquals("登录后页面空白", sent.getString("feedbackContent"));
        assertEquals(1, sent.getJSONArray("picUrls").length());
    }

    @Test
    public void anImageThatFailsFailsTheUpload() throws Exception {
        caller();
        login(MOBILE);
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        int[] code = {0};
        UnicomAccount.getInstance().uploadPic(new ArrayList<>(List.of(shot.getPath(), shot.getPath() + ".gone")), (c, pics) -> code[0] = c);
        await(() -> code[0] != 0);
        assertEquals(10010, code[0]);
    }
}
