/*
 * Tests the feedback screen, whose picture grid picks up to three pictures through
 * MultiImageSelectorActivity and whose submit button depends on the text. open builds the screen
 * and waits for its loading dialog to close. The first test writes two small files to the public
 * pictures folder, picks them in the selector, hands its result back and checks that the stored
 * feedback lists two keys whose objects hold those files. The second checks when submit is
 * enabled, the 300-character limit and a submission without pictures.
 */
package com.briteren.chaungxinmei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.mine.setting.FeedbackActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback with up to three pictures. */
public class FeedbackTest extends AppTest {

    private static FeedbackActivity open() {
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return f;
    }

    @Test
    public void feedbackWithTwoPicturesUploadsThemFirst() throws Exception {
        loginAs("13800000004");
        // New feedback is appended, so the size before is the index the new entry will have.
        int before = backend.feedback().size();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Each file holds its own name as text, so an uploaded object can be matched to the file
        // it came from.
        for (String n : new String[]{"a", "b"}) Files.write(new File(dir, n + ".jpg").toPath(), n.getBytes("UTF-8"));
        final FeedbackActivity f = open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RecyclerView pics = (RecyclerView) f.findViewById(R.id.rv_feedback);
        // Position 0 is the add tile; it starts the selector with a limit of three pictures.
        click(pics.findViewHolderForAdapterPosition(0).itemView);
        Intent pick = nextStarted();
        assertEquals(3, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        // Child 1 of the selector's root is the picture list and child 0 its confirm control;
        // items 1 and 2 are selected.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        click(root.getChildAt(0));
        // The selector's result is handed to the feedback screen directly; two pictures plus the
        // add tile give three items and the counter 2/3.
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("2/3", text(f, R.id.tv_feedback_pictures));
        assertEquals(3, pics.getAdapter().getItemCount());

        ((EditText) f.findViewById(R.id.et_feedback)).setText("商品很好");
        // The counter shows characters typed out of 300, here four.
        assertEquals("4/300", text(f, R.id.tv_feedback_length));
        click(f.findViewById(R.id.btn_feedback_submit));
        waitFor(() -> f.isFinishing());
        assertEquals(f.getString(R.string.prompt_feedback_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = backend.feedback().get(before);
        assertEquals("商品很好", sent.get("content"));
        List<?> imgs = (List<?>) sent.get("imgs");
        assertEquals(2, imgs.size());
        java.util.Set<String> uploaded = new java.util.HashSet<>();
        for (Object key : imgs) uploaded.add(new String(backend.object("data/" + key), "UTF-8"));
        // the two keys differ by a random 0-99 only when made in the same millisecond
        assertEquals(imgs.get(0).equals(imgs.get(1)) ? 1 : 2, uploaded.size());
        assertTrue(java.util.Arrays.asList("a", "b").containsAll(uploaded));
    }

    @Test
    public void submitNeedsTextAndGoesWithoutPictures() {
        loginAs("13800000004");
        int before = backend.feedback().size();
        final FeedbackActivity f = open();
        EditText text = (EditText) f.findViewById(R.id.et_feedback);
        assertFalse(f.findViewById(R.id.btn_feedback_submit).isEnabled());
        text.setText("   ");
        // Blank text keeps submit disabled and counts as 0, so the counter measures trimmed text.
        assertFalse(f.findViewById(R.id.btn_feedback_submit).isEnabled());
        assertEquals("0/300", text(f, R.id.tv_feedback_length));
        // 310 characters are cut to the field's 300, which enables submit.
        text.setText(new String(new char[310]).replace('\0', '好'));
        assertEquals(300, text.getText().length());
        assertTrue(f.findViewById(R.id.btn_feedback_submit).isEnabled());
        click(f.findViewById(R.id.btn_feedback_submit));
        waitFor(() -> f.isFinishing());
        // Even with no pictures the request carries an imgs list, here empty.
        assertEquals(0, ((List<?>) backend.feedback().get(before).get("imgs")).size());
    }
}
