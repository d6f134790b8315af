/*
 * Shows an input box prefilled with the given text and the cursor at its end. Send trims the
 * input. Empty input shows a toast and keeps the dialog open. Otherwise the text goes to the
 * listener, if one is set, and the dialog closes. The layout is set in the constructor, so its
 * views exist by onCreate.
 */
package com.example.administrator.dxuser.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.administrator.dxuser.R;

/**
 * 文本输入框：带着给定的文字打开，发送后交给OnTextSendListener并关闭。
 */
public class TCInputTextMsgDialog extends Dialog {

    public interface OnTextSendListener {
        void onTextSend(String msg, boolean tanmuOpen);
    }

    /**
     * Must not be null, because onCreate reads its length to place the cursor.
     */
    private final String text;
    private OnTextSendListener mOnTextSendListener;

    public TCInputTextMsgDialog(String text, Activity context, int theme) {
        super(context, theme);
        this.text = text;
        setContentView(R.layout.dialog_input_text_msg);
    }

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        mOnTextSendListener = onTextSendListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText input = (EditText) findViewById(R.id.et_input_message);
        input.setText(text);
        // Puts the cursor after the prefilled text, e.g. at 5 for "hello".
        input.setSelection(text.length());
        Button send = (Button) findViewById(R.id.btn_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes "  hi " into "hi" and makes whitespace-only input count as empty.
                String msg = input.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(getContext(), "请输入文字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mOnTextSendListener != null) {
                    // The second argument is always false here.
                    mOnTextSendListener.onTextSend(msg, false);
                }
                // The dialog closes even when no listener is set, and the text is then dropped.
                dismiss();
            }
        });
    }
}
