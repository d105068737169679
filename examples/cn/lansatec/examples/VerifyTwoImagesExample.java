package cn.lansatec.examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.lansatec.LansatecFaceSDK;
import cn.lansatec.callback.RecognizeCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Compares two picture files with the SDK, as a host app does, and prints what the callback
 * receives. Run: mvn -q test -Dtest=VerifyTwoImagesExample -DimageA=a.jpg -DimageB=b.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyTwoImagesExample {
    private String received;

    @Test
    public void verify() throws InterruptedException {
        LansatecFaceSDK sdk = LansatecFaceSDK.getInstance(RuntimeEnvironment.getApplication());
        LansatecFaceSDK.setRecognizeCallBack(new RecognizeCallBack() {
            @Override
            public void OnFaceVerifyResult(int flag, double result, String message) {
            }

            @Override
            public void OnVerifyTwoImgResult(int flag, double score, String message) {
                received = "OnVerifyTwoImgResult flag=" + flag + " score=" + score + " session=" + message;
            }
        });
        sdk.faceVerifyByTwoImages(System.getProperty("imageA"), System.getProperty("imageB"));
        // The comparison runs in the background; its result comes back on the main thread
        for (int i = 0; i < 500 && received == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(received);
    }
}
