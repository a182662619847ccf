// Stand-in for com.bigkoo.pickerview.builder.TimePickerBuilder of Android-PickerView 4.x (not served by
// Maven Central): builds the date picker with its selection listener.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener timeSelectListener;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerView build() {
        return new TimePickerView(context, timeSelectListener);
    }
}
