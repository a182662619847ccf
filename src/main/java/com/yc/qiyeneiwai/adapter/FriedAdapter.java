/*
 * Shows the friend list grouped by first letter, each row with a round photo, the friend's company
 * and a name highlighted against the search text strLike. Grouping works through SectionIndexer.
 * getSectionForPosition gives a row's letter as an int, and getPositionForSection finds the first
 * row with that letter. A letter header is shown only on that first row. Both lookups scan the
 * list passed to the constructor, so it must match what the base adapter displays.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.helper.SearchHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.List;

public class FriedAdapter extends BaseAdapter<Friends> implements SectionIndexer {
    private Context context;
    private List<Friends> list;
    private String strLike;

    //构造类
    public FriedAdapter(Context context, List<Friends> list, int layId, String strLike) {
        super(context, list, layId);
        if (context != null) this.context = context;
        if (list != null) this.list = list;
        this.strLike = strLike;
    }


    @Override
    protected void convert(BaseViewHolder viewHolder, Friends item, int position, List<Object> payloads) {
        if (item == null) return;

        CircularImage img_head = (CircularImage) viewHolder.getView(R.id.img_head);
        TextView txt_friendname = (TextView) viewHolder.getView(R.id.friendname);
        TextView txt_compayname = (TextView) viewHolder.getView(R.id.friend_company);
        TextView txt_number = (TextView) viewHolder.getView(R.id.catalog);
        GlideUtils.withCricleUser(context, item.user_photo, img_head);
        if (!TextUtils.isEmpty(item.user_company)) {
            // The company is hidden when it equals the current user's company stored under
            // USER_COMPANYNAME, and also when it is empty.
            if (SPUtil.getString(context, "USER_COMPANYNAME", "").equals(item.user_company)) {
                txt_compayname.setVisibility(View.GONE);
            } else {
                txt_compayname.setVisibility(View.VISIBLE);
                txt_compayname.setText(item.user_company);
            }
        } else {
            txt_compayname.setVisibility(View.GONE);
        }

        // Take letters A, A, B at positions 0 to 2. Position 1 gives section 65 ('A'), and
        // getPositionForSection(65) returns 0, so its header is hidden. Position 2 gives 66 ('B'),
        // which maps back to 2, so 'B' is shown.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            txt_number.setVisibility(View.VISIBLE);
            String letter = item.letter;
            // The header text is the first letter of the pinyin of item.letter, upper-cased.
            if (!TextUtils.isEmpty(letter)) letter = HanziToPinyin.getLetter(letter).toUpperCase().charAt(0) + "";
            txt_number.setText(letter);
        } else {
            txt_number.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(strLike)) {
            // With no search text, a non-empty comment is shown in place of the nickname.
            txt_friendname.setText(StringUtils.isEmpty(item.comment) ? item.user_nickname : item.comment);
        } else {
            if (strLike.equals(item.user_nickname)) {
                txt_friendname.setText(Html.fromHtml("<font color='#118DF0'>" + item.user_nickname + "</font>"));
            } else {
                // result becomes true as soon as one character differs from strLike, so the whole
                // nickname is coloured only when every character equals strLike, for example
                // nickname "aa" with strLike "a".
                char[] chars = item.user_nickname.toCharArray();
                boolean result = false;
                for (int i = 0; i < chars.length; ++i) {
                    if (!String.valueOf(chars[i]).equals(strLike)) {
                        result = true;
                        break;
                    }
                }
                if (!result) {
                    txt_friendname.setText(Html.fromHtml("<font color='#118DF0'>" + item.user_nickname + "</font>"));
                } else {
                    if (item.user_nickname.contains(strLike)) {
                        // split treats strLike as a regular expression. SearchHelper.setHtmlColor
                        // builds the HTML from the pieces and strLike, and the letter header is
                        // hidden on matched rows.
                        String[] somethings = item.user_nickname.split(strLike);
                        txt_friendname.setText(Html.fromHtml(SearchHelper.setHtmlColor(somethings, strLike)));
                        txt_number.setVisibility(View.GONE);
                    } else {
                        txt_friendname.setText(item.user_nickname);
                    }
                }
            }
        }
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    //根据分类的首字母检索对应的位置
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < list.size(); i++) {
            // Compares the char code of the upper-cased first letter with sectionIndex, so section
            // 66 matches the first name starting with 'B'; -1 means no row has that letter.
            char firstChar = list.get(i).letter.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    //根据指定位置浙检索首字母
    @Override
    public int getSectionForPosition(int position) {
        if (list == null || list.size() == 0) return 0;
        if (list.get(position) == null) return 0;
        // The char is returned as its code; for example, 'b' becomes 66.
        Character character = list.get(position).letter == null ? null : list.get(position).letter.toUpperCase().charAt(0);
        return character;
    }

    /**
     * New search text takes effect only when rows are next bound.
     */
    public void setStrLike(String strLike) {
        this.strLike = strLike;
    }
}
