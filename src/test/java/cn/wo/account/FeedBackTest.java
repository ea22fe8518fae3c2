/*
 * Exercises the feedback page from start to finish under Robolectric: choosing a type, picking
 * album images, typing text and a contact, and submitting, with AccountServer recording what
 * arrives. open logs in, writes a given number of images into the media store and waits for the
 * four type rows. pick goes through the add tile, its popup and AlbumActivity, then feeds the
 * album's result back to the page. holds and delete check and edit the image grid. The tests chain
 * these helpers, so pick and delete both wait for the grid to be laid out again before the next
 * step.
 */
package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowToast;

import cn.wo.account.feedback.FeedBackActivity;
import cn.wo.account.ysq.album.activity.AlbumActivity;
import stubs.server.AccountServer;

/** A type from the config, an image picked from the album and uploaded, the feedback sent. */
public class FeedBackTest extends Jobs {
    @Test
    public void sendsTypeTextContactAndAnAlbumImage() throws Exception {
        // One image in the media store gives pick(page, 1) exactly one to choose.
        FeedBackActivity page = open(1);
        ((RecyclerView) page.findViewById(R.id.rv_feedback_fout)).getChildAt(1).findViewById(R.id.tv_auto_feedbacck).performClick();
        holds(pick(page, 1), 1);

        ((EditText) page.findViewById(R.id.et_feedback)).setText("登录后页面空白");
        ((EditText) page.findViewById(R.id.et_feedback_phone)).setText(MOBILE);
        page.findViewById(R.id.tv_commit).performClick();
        // The success panel appears only after the image upload and the feedback submission have
        // both come back.
        await(() -> page.findViewById(R.id.ll_feedback_success).isShown());
        // resetServer clears AccountServer before every test, so index 0 is this submission.
        JSONObject sent = AccountServer.feedbacks().get(0);
        // The row clicked above, the second child, carries this name in the loaded config.
        assertEquals("体验问题", sent.getString("feedbackName"));
        assertEquals("登录后页面空白", sent.getString("feedbackContent"));
        // One picked image yields one uploaded URL.
        assertEquals(1, sent.getJSONArray("picUrls").length());
    }

    @Test
    public void anImageThatFailsFailsTheUpload() throws Exception {
        caller();
        login(MOBILE);
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // Only the first path exists; the one ending in ".gone" is never created.
        Files.write(shot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        int[] code = {0};
        UnicomAccount.getInstance().uploadPic(new ArrayList<>(List.of(shot.getPath(), shot.getPath() + ".gone")), (c, pics) -> code[0] = c);
        await(() -> code[0] != 0);
        // One missing file fails the whole call with 10010, even though the other file exists.
        assertEquals(10010, code[0]);
    }

    /** The feedback page of a logged-in user, with {@code pictures} images in the media store. */
    static FeedBackActivity open(int pictures) throws Exception {
        Activity caller = caller();
        login(MOBILE);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < pictures; i++) {
            ContentValues media = new ContentValues();
            media.put(MediaStore.Images.Media.DISPLAY_NAME, "shot" + i + ".png");
            // insert returns a content URI for a new image row, and writing bytes through it gives
            // the album a real file to list.
            try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media))) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
        }
        // The callback is left empty because these tests read the outcome from the page and
        // AccountServer instead.
        UnicomAccount.getInstance().launchFeedBackPage(caller, (code, msg) -> { });
        FeedBackActivity page = opened(FeedBackActivity.class);
        RecyclerView types = page.findViewById(R.id.rv_feedback_fout);
        // Rows are filled after the config loads; clicking getChildAt(1) before then would find no
        // child.
        await(() -> types.getChildCount() == 4);
        return page;
    }

    /** Picks the album's first {@code count} images through the add tile; the page's image grid. */
    static RecyclerView pick(FeedBackActivity page, int count) throws Exception {
        RecyclerView images = page.findViewById(R.id.rv_feedbackview);
        // The add tile is always the last row, after the picked photos, as holds asserts.
        images.getChildAt(images.getChildCount() - 1).findViewById(R.id.ll_addImage).performClick();
        // The add tile opens a popup window, and its photo entry starts AlbumActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_text_photo).performClick();
        AlbumActivity album = opened(AlbumActivity.class);
        // The album is reached by position: the content root's first child holds the image grid at
        // index 0 and the confirm control at index 1.
        ViewGroup content = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView grid = (RecyclerView) content.getChildAt(0);
        // Thumbnails load asynchronously; waiting for at least count children keeps the click loop
        // in range.
        await(() -> grid.getChildCount() >= count);
        for (int i = 0; i < count; i++) {
            grid.getChildAt(i).performClick();
        }
        content.getChildAt(1).performClick();
        // The album has finished on confirm, and its result is handed to the feedback page, which
        // adds the chosen images.
        returnResult(page, album);
        // Waits until every adapter item has a laid-out child, so getChildAt indices match adapter
        // positions for later clicks.
        await(() -> images.getChildCount() == images.getAdapter().getItemCount());
        return images;
    }

    /** The grid holds {@code photos} photos followed by the one add tile. */
    static void holds(RecyclerView images, int photos) {
        // photos + 1 counts the trailing add tile; for example, 3 photos give 4 items.
        assertEquals(photos + 1, images.getAdapter().getItemCount());
        for (int i = 0; i <= photos; i++) {
            // View type 0 marks each photo and 1 marks the final add tile, so the tile must come
            // last and appear once.
            assertEquals(i < photos ? 0 : 1, images.getAdapter().getItemViewType(i));
        }
    }

    static void delete(RecyclerView images, int row) throws Exception {
        images.getChildAt(row).findViewById(R.id.photo_album_delete).performClick();
        // Same wait as in pick, so the next delete or pick sees the updated rows.
        await(() -> images.getChildCount() == images.getAdapter().getItemCount());
    }

    @Test
    public void picksAfterDeletingKeepEveryImageBeforeOneAddTile() throws Exception {
        // Trace: picking 1 gives 1 photo, deleting leaves 0, picking 3 gives 3, two deletes leave
        // 1, and picking 1 more gives 2, with the add tile last throughout.
        FeedBackActivity page = open(3);
        RecyclerView images = pick(page, 1);
        delete(images, 0);
        pick(page, 3);
        holds(images, 3);
        delete(images, 0);
        delete(images, 0);
        pick(page, 1);
        holds(images, 2);
    }

    @Test
    public void aChosenTypeStaysChosenAndAFormFailingItsChecksUploadsNothing() throws Exception {
        FeedBackActivity page = open(1);
        RecyclerView types = page.findViewById(R.id.rv_feedback_fout);
        CheckBox type = types.getChildAt(1).findViewById(R.id.tv_auto_feedbacck);
        type.performClick();
        // A second click on the chosen type must not clear it.
        type.performClick();
        assertTrue(type.isChecked());

        pick(page, 1);
        ((EditText) page.findViewById(R.id.et_feedback)).setText("登录后页面空白");
        ((EditText) page.findViewById(R.id.et_feedback_phone)).setText("no-contact");
        page.findViewById(R.id.tv_commit).performClick();
        String wrongContact = page.getString(R.string.unicom_account_correct);
        // The rejection shows the unicom_account_correct string as a toast.
        await(() -> wrongContact.equals(ShadowToast.getTextOfLatestToast()));
        long quiet = System.currentTimeMillis() + 2000; // room for an upload the failed form would start
        await(() -> System.currentTimeMillis() > quiet);
        ((EditText) page.findViewById(R.id.et_feedback_phone)).setText(MOBILE);
        // Resubmits the same form with a valid contact, so this is the only submission that should
        // upload.
        page.findViewById(R.id.tv_commit).performClick();
        await(() -> page.findViewById(R.id.ll_feedback_success).isShown());
        // The only image uploaded is the one sent with the valid form: the stand-in's first file.
        String url = AccountServer.feedbacks().get(0).getJSONArray("picUrls").getString(0);
        assertTrue(url, url.endsWith("/0.png"));
    }
}
