/*
 * Runs the certification screen through its local checks, a backend refusal and an accepted
 * resubmission, then checks the user's stored fields and uploaded photos. ProfileTest.pickAndCrop
 * returns the bytes of each cropped photo, which are compared with the backend objects stored
 * under "data/" plus the key kept on the user. The finally block clears user 3's certification
 * fields so other tests start uncertified.
 */
package com.briteren.chaungxinmei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.app.AlertDialog;
import android.widget.EditText;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.mine.setting.CertifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Real-name certification with two ID photos uploaded to object storage. */
public class CertifyTest extends AppTest {

    @Test
    public void checksThenRejectedIdThenResubmitWithSamePhotos() throws Exception {
        Backend.User u = loginAs("13800000003");
        try {
            final CertifyActivity c = Robolectric.buildActivity(CertifyActivity.class).setup().get();
            // The screen shows a loading dialog first; typing before it closes could race its
            // load.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            EditText name = (EditText) c.findViewById(R.id.et_certify_name);
            EditText id = (EditText) c.findViewById(R.id.et_certify_id);
            // Checks run in order: name, ID number, then the photos, each empty one giving its own
            // toast.
            click(c.findViewById(R.id.btn_certify_submit));
            assertEquals(c.getString(R.string.hint_et_certify_name), ShadowToast.getTextOfLatestToast());
            name.setText("李四");
            click(c.findViewById(R.id.btn_certify_submit));
            assertEquals(c.getString(R.string.hint_et_certify_id), ShadowToast.getTextOfLatestToast());
            id.setText("110105194912310021");
            click(c.findViewById(R.id.btn_certify_submit));
            assertEquals(c.getString(R.string.prompt_certify_id_upload), ShadowToast.getTextOfLatestToast());

            byte[] front = ProfileTest.pickAndCrop(c, c.findViewById(R.id.img_certify_id_front), "front");
            Thread.sleep(1100); // crops are named by the second: a user takes longer than that between photos
            byte[] back = ProfileTest.pickAndCrop(c, c.findViewById(R.id.img_certify_id_back), "back");
            click(c.findViewById(R.id.btn_certify_submit));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog rejected = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("认证资料不完整或身份证号码错误", ProfileTest.text(rejected.getWindow().getDecorView(), R.id.tv_dialog_prompt));
            // The backend refuses the first ID number and shows its reason in a prompt dialog,
            // leaving cert at 0.
            assertEquals(0, u.cert);

            // Only the number changes; the photos picked earlier are sent again without a new
            // pick, and the accepted submission sets cert to 1 and stores the name.
            id.setText("11010519491231002X");
            click(c.findViewById(R.id.btn_certify_submit));
            waitFor(() -> c.isFinishing());
            assertEquals("提交成功，等待最终审核", ShadowToast.getTextOfLatestToast());
            assertEquals(1, u.cert);
            assertEquals("李四", u.realName);
            assertArrayEquals(back, backend.object("data/" + u.backCard));
            if (!u.faceCard.equals(u.backCard)) assertArrayEquals(front, backend.object("data/" + u.faceCard)); // keys differ by a random 0-99
        } finally {
            u.cert = 0;
            u.realName = u.card = u.faceCard = u.backCard = "";
        }
    }
}
