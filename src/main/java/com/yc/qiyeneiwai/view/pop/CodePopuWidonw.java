/*
 * A screen-wide popup that shows a verification-code image from the CodeUtils singleton and checks
 * what the user types against it. Tapping the image draws a new code and the cancel button
 * dismisses. The confirm button compares the input case-insensitively: on a match it reports 1 to
 * the listener, draws a fresh code, dismisses and clears the input; otherwise it shows an error
 * text. The popup can also be closed by touching outside it.
 */
package com.yc.qiyeneiwai.view.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.util.CodeUtils;
import com.yc.qiyeneiwai.util.ScreenUtils;

public class CodePopuWidonw extends PopupWindow implements View.OnClickListener {

    private ImageView img_code;
    private CodeUtils codeUtils;
    private EditText edit_code;
    private TextView txt_err;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public CodePopuWidonw(Context mContext) {
        initData(mContext);
    }

    private void initData(Context mContext) {
        View inflate = View.inflate(mContext, R.layout.pop_code_view, null);
        setContentView(inflate);
        setWidth(ScreenUtils.getScreenWidth(mContext));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // Touches outside the popup are consumed and close it; all other touches pass through to
        // the popup's own views.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        img_code = (ImageView) inflate.findViewById(R.id.img_code);
        createCode(img_code);
        txt_err = (TextView) inflate.findViewById(R.id.txt_err);
        edit_code = (EditText) inflate.findViewById(R.id.edit_code);
        TextView yes = (TextView) inflate.findViewById(R.id.yes);
        TextView no = (TextView) inflate.findViewById(R.id.no);

        img_code.setOnClickListener(this);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (edit_code != null) {
            switch (v.getId()) {
                case R.id.no:
                    dismiss();
                    break;
                case R.id.img_code:
                    createCode(img_code);
                    break;
                case R.id.yes:
                    // With no listener registered, the confirm button does nothing, and it does
                    // not show the mismatch message either.
                    if (onItemClickListener != null) {
                        // Case is ignored, so typing "ab3d" matches a code "AB3D"; getCode reads
                        // from the same CodeUtils instance that drew the image.
                        if (getCode().equalsIgnoreCase(edit_code.getText().toString())) {
                            onItemClickListener.onItemClcik(1);
                            // A new code is drawn before dismissing, so showing this popup again
                            // presents an unused code.
                            createCode(img_code);
                            dismiss();
                            edit_code.setText("");
                        } else {
                            txt_err.setText("验证码错误");
                        }
                    }
                    break;
            }
        }
    }

    private void createCode(ImageView code) {
        // The CodeUtils instance is fetched lazily on the first draw; getCode relies on this
        // having run, and the constructor ensures it has.
        if (codeUtils == null) {
            codeUtils = CodeUtils.getInstance();
        }
        Bitmap bitmap = codeUtils.createBitmap();
        code.setImageBitmap(bitmap);
    }

    private String getCode() {
        return codeUtils.getCode();
    }

    public interface OnItemClickListener {
        void onItemClcik(int position);
    }
}
