/*
 * Robolectric tests for the result page: each opens it with a result type, and sometimes a
 * message, in the start intent, then checks the text, picture, buttons and sound it shows and the
 * result code each button sets. Success, five failure types and a host message are covered.
 */
package cn.lansatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.lansatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognizeResultActivityTest {

    /**
     * setup() runs create, start and resume, so each test sees the page as the recognition screen
     * would open it; msg may be null, as in the first two tests.
     */
    private static FaceRecognizeResultActivity page(int type, String msg) {
        Intent intent = new Intent().putExtra(FaceRecognizeResultActivity.FACEDECT_RESULT_TYPE, type)
                .putExtra(FaceRecognizeResultActivity.FACEDECT_RESULT_MSG, msg);
        return Robolectric.buildActivity(FaceRecognizeResultActivity.class, intent).setup().get();
    }

    /**
     * The view must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(FaceRecognizeResultActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void successShowsItsPictureAndSoundAndOkReturns31() {
        FaceRecognizeResultActivity page = page(FaceRecognizeResultActivity.FACEDEC_OK, null);
        assertEquals("检测成功", text(page, R.id.face_result_des));
        // Index 1 of getCompoundDrawables is the top drawable, so success shows its picture above
        // the text.
        assertNotNull(((TextView) page.findViewById(R.id.face_result_tv)).getCompoundDrawables()[1]);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.face_result_cancel).getVisibility());
        assertEquals("确定", text(page, R.id.face_result_ok));
        assertTrue(shadowOf(page.sndPool).wasResourcePlayed(R.raw.success));
        page.findViewById(R.id.face_result_ok).performClick();
        assertEquals(31, shadowOf(page).getResultCode());
    }

    @Test
    public void failuresShowTheirTextAndSoundAndOkRetriesWhileCancelReturns31() {
        // The three arrays are parallel: entry i of types goes with text i and sound i, e.g. type
        // 3 shows "检测超时" and plays failed_timeout, so a new type needs an entry in all three.
        int[] types = {3, 7, 8, 9001, 6};
        String[] texts = {"检测超时", "网络连接失败,请检查网络后再试!", "抱歉,您未按图示将人脸放入取景框中!", "请保持人脸在取景框中!",
            "抱歉,人脸验证失败!"};
        int[] sounds = {R.raw.failed_timeout, R.raw.net_fail, R.raw.failed_noface, R.raw.failed_actionblend,
            R.raw.verfy_fail};
        for (int i = 0; i < types.length; i++) {
            FaceRecognizeResultActivity page = page(types[i], null);
            assertEquals(texts[i], text(page, R.id.face_result_tv));
            assertTrue(shadowOf(page.sndPool).wasResourcePlayed(sounds[i]));
            page.findViewById(R.id.face_result_ok).performClick();
            // On any failure, OK asks for a retry with 32, unlike success where it gives 31.
            assertEquals(32, shadowOf(page).getResultCode());
        }
        // A fresh page, since the loop's pages have already set their result with OK.
        FaceRecognizeResultActivity page = page(3, null);
        page.findViewById(R.id.face_result_cancel).performClick();
        assertEquals(31, shadowOf(page).getResultCode());
    }

    @Test
    public void aHostMessageReplacesTheTextWithoutSound() {
        FaceRecognizeResultActivity page = page(FaceRecognizeResultActivity.FACE_VERFY_OK, "本人核验通过");
        assertEquals("本人核验通过", text(page, R.id.face_result_tv));
        // With a host message the page shows that text and does not play verfy_suc.
        assertFalse(shadowOf(page.sndPool).wasResourcePlayed(R.raw.verfy_suc));
    }
}
