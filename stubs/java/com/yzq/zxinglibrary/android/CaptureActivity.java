// Stand-in for com.yzq.zxinglibrary.android.CaptureActivity of the yzq zxing library (not served by
// Maven Central). The camera scanner is a device, so this activity scans nothing: when started it
// returns RESULT_OK with the extra "codedContent" set to the text handed to it in scanResult or, if that
// is null, in the Java system property "qiyeneiwai.scan" (both read at the time of the scan); with
// neither it returns RESULT_CANCELED.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** The text the next scan finds. */
    public static volatile String scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = scanResult != null ? scanResult : System.getProperty("qiyeneiwai.scan");
        if (content != null) {
            Intent data = new Intent();
            data.putExtra("codedContent", content);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
