/*
 * Fills in the partner info screen and checks both the path to a saved record and the order of its
 * field checks. The tests drive the form only through type and submit. submit taps the title-bar
 * right button and reads the latest toast through String.valueOf, so a missing toast comes back as
 * "null". The first test shows the notice on the home screen, saves, and then checks three things:
 * the backend user holds the fields, the screen finishes, and the notice is gone. Afterwards it
 * resets that user.
 */
package com.briteren.chaungxinmei.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.mine.setting.PartnerInfoActivity;
import com.briteren.chaungxinmei.utils.area.AreaWheel;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Completing the partner info from the role notice. */
public class PartnerInfoTest extends AppTest {

    private static void type(PartnerInfoActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String submit(PartnerInfoActivity screen) {
        click(screen.findViewById(R.id.tv_right));
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedInfoReachesServerAndClosesNotice() {
        Backend.User root = loginAs("13800000001");
        // A hasSaved of 0 is the state in which the home screen raises the notice that the next
        // line waits for.
        root.hasSaved = 0;
        HomeFeedTest.home();
        waitFor(() -> DialogUtils.mCurrentDialog != null && DialogUtils.mCurrentDialog.isShowing());
        AlertDialog notice = DialogUtils.mCurrentDialog;

        PartnerInfoActivity screen = Robolectric.buildActivity(PartnerInfoActivity.class).setup().get();
        type(screen, R.id.et_address_name, "张三");
        type(screen, R.id.et_address_mobile, "13912345678");
        type(screen, R.id.et_address_detail, "科技园2号");
        click(screen.findViewById(R.id.fl_address_district));
        // The district field opens its picker as a popup window. Wheels are set by index, wheel1
        // to item 4 and wheel2 to item 1, and pop_sure writes the picked three levels into the
        // field.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((AreaWheel) picker.getContentView().findViewById(R.id.wheel1)).setCurrentItem(4);
        ((AreaWheel) picker.getContentView().findViewById(R.id.wheel2)).setCurrentItem(1);
        click(picker.getContentView().findViewById(R.id.pop_sure));
        // The field shows the three levels joined by spaces, while the backend receives them
        // joined by hyphens.
        assertEquals("广东省 深圳市 罗湖区", text(screen, R.id.tv_address_district));

        assertEquals(screen.getString(R.string.toast_perfect_success), submitAndWait(screen));
        assertEquals(1, root.hasSaved);
        assertEquals("广东省-深圳市-罗湖区", root.partner.get("area"));
        assertEquals("张三", root.partner.get("name"));
        assertTrue(screen.isFinishing());
        // Saving also closes the notice raised earlier, not just this screen.
        assertFalse(notice.isShowing());
        // Puts the shared user back to unsaved with no partner data.
        root.hasSaved = 0;
        root.partner = null;
    }

    /**
     * Unlike submit, this waits for the network answer: either the screen finishes or some toast
     * appears, and then it reads that toast.
     */
    private static String submitAndWait(final PartnerInfoActivity screen) {
        submit(screen);
        waitFor(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachFieldIsCheckedInOrder() {
        // Each submit toasts the hint of the first field that is still wrong, so filling the
        // fields one at a time walks the checks in order: name, mobile, mobile format, district,
        // detail.
        loginAs("13800000003");
        PartnerInfoActivity screen = Robolectric.buildActivity(PartnerInfoActivity.class).setup().get();
        assertEquals(screen.getString(R.string.hint_et_address_name), submit(screen));
        type(screen, R.id.et_address_name, "小明");
        assertEquals(screen.getString(R.string.hint_et_address_mobile), submit(screen));
        // Ten digits fail the mobile format check, while the eleven-digit number set next passes
        // it.
        type(screen, R.id.et_address_mobile, "1391234567");
        assertEquals(screen.getString(R.string.prompt_mobile_error), submit(screen));
        type(screen, R.id.et_address_mobile, "13912345678");
        assertEquals(screen.getString(R.string.hint_tv_address_district), submit(screen));
        click(screen.findViewById(R.id.fl_address_district));
        // Confirming the picker without turning any wheel still fills the district, so the next
        // field reported is the detail address.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_sure));
        assertEquals(screen.getString(R.string.hint_et_address_detail), submit(screen));
        // No submit got past the checks, so the backend user's saved flag stays 0.
        assertEquals(0, backend.user("13800000003").hasSaved);
    }
}
