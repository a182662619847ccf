package com.yc.qiyeneiwai.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天输入框，记录@的群成员。
 * Each mention is kept as the member id and the "@name" text that was inserted for it. A mention
 * counts only while its text is still in the box, so deleting "@name" by hand (or clearing the
 * box after sending) drops it.
 */
public class MsgEditText extends AppCompatEditText {

    /**
     * Pairs of {member id, inserted "@name" text}, in insertion order.
     */
    private final List<String[]> atUsers = new ArrayList<>();

    public MsgEditText(Context context) {
        super(context);
    }

    public MsgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Remembers that atText (e.g. "@张三") now in the box stands for the member userId.
     */
    public void addAtUser(String userId, String atText) {
        atUsers.add(new String[]{userId, atText});
    }

    /**
     * The ids of the members still mentioned in the text, joined by ",", each once, e.g. "u1,u2";
     * "" when nobody is mentioned.
     */
    public String getUserIdString() {
        String text = getText() == null ? "" : getText().toString();
        List<String> ids = new ArrayList<>();
        Iterator<String[]> iterator = atUsers.iterator();
        while (iterator.hasNext()) {
            String[] atUser = iterator.next();
            if (!text.contains(atUser[1])) {
                iterator.remove();
            } else if (!ids.contains(atUser[0])) {
                ids.add(atUser[0]);
            }
        }
        return TextUtils.join(",", ids);
    }
}
