/*
 * Non-cancelable splash dialog that shows an agreement text containing a tappable service-protocol
 * span, plus two buttons. The caller passes a DialogInterface.OnClickListener through the
 * three-argument show. Each button dismisses the dialog and then reports BUTTON_NEGATIVE or
 * BUTTON_POSITIVE to that listener. Tapping the span opens WebBacActivity with a fixed url extra.
 */
package com.yc.qiyeneiwai.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.WebBacActivity;
import com.yc.qiyeneiwai.databinding.FragmentSplashAgreeDialogBinding;

public class SplashAgreeDialog extends DialogFragment {

    private FragmentSplashAgreeDialogBinding binding;
    DialogInterface.OnClickListener listener;

    public static SplashAgreeDialog newInstance() {
        SplashAgreeDialog dialog = new SplashAgreeDialog();
        return dialog;
    }

    /**
     * super.show only commits the fragment transaction, and the button handlers read the listener
     * at click time, so storing it afterwards still works. The field is not saved in a Bundle, so
     * a recreated instance starts with no listener and its buttons only dismiss.
     */
    public void show(@NonNull FragmentManager manager, String tag, DialogInterface.OnClickListener listener){
        super.show(manager, tag);
        setOnDialogBtnClickListener(listener);
    }

    private void setOnDialogBtnClickListener(DialogInterface.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with a custom theme; setCancelable(false) stops back presses and outside
        // touches from closing the dialog, leaving the two buttons as the only way out.
        setStyle(STYLE_NO_FRAME, R.style.TransCenterDialogStyle);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_agree_dialog, container, false);
        // The layout is inflated directly and then wrapped with bind, which yields the same
        // binding as the binding's own inflate method.
        binding = FragmentSplashAgreeDialogBinding.bind(view);
        binding.setLifecycleOwner(this);
        // The content is assembled as first text, then the protocol text, then second text, and
        // only the middle piece is clickable.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.splash_dialog_content_1));
        SpannableString spannableString = new SpannableString(getString(R.string.service_protocol));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent mIntent = new Intent(getActivity(), WebBacActivity.class);
                mIntent.putExtra("url","https://agreement.example/service_protocol?appname=com.example.app");
                startActivity(mIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link text in a fixed opaque color and removes the default link
                // underline.
                ds.setColor(Color.parseColor("#FFEF2D2D"));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the whole protocol string; the exclusive flags keep the text appended on
        // either side from joining the clickable range.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString2 = new SpannableString(getString(R.string.splash_dialog_content_2));
        builder.append(spannableString).append(spannableString2);
        binding.tvContent.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        binding.cancel.setOnClickListener(v->{
            // The dialog is dismissed first, and the listener is called only if one was supplied.
            dismiss();
            if (listener != null)
                listener.onClick(getDialog(),DialogInterface.BUTTON_NEGATIVE);
        });
        binding.confirm.setOnClickListener(v->{
            dismiss();
            if (listener != null)
                listener.onClick(getDialog(),DialogInterface.BUTTON_POSITIVE);
        });
        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
