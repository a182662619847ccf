// Stand-in for com.cxyzy.cet.ClearEditText of the clearEditText library (not served by Maven Central):
// the app uses it only as a plain EditText (layouts, findViewById casts, getText()).
package com.cxyzy.cet;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class ClearEditText extends AppCompatEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
