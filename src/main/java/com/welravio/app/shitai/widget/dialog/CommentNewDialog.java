/*
 * Bottom-anchored, full-width comment dialog with a single publish button and no cancel button; it
 * closes through that button or a touch outside. Its listener field and setter use
 * CommentDialog.OnSendClickListener, so callers register the same callback type as for
 * CommentDialog. Publishing hands the text to that listener, clears the field and dismisses the
 * dialog.
 */
package com.welravio.app.shitai.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.welravio.app.shitai.R;

public class CommentNewDialog extends Dialog {
    private EditText etComment;
    private Context context;
    private CommentDialog.OnSendClickListener onSendClickListener;

    public interface OnSendClickListener {
        public void onSendClick(String content);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Dismissal happens even without a listener; the text is cleared only when a listener
            // has received it.
            case R.id.tv_publish:
                if (onSendClickListener != null) {
                    onSendClickListener.onSendClick(etComment.getText().toString());
                    etComment.setText("");
                }
                dismiss();
                break;
            default:
                break;
            }
        }
    };

    public CommentNewDialog(Context context) {
        this(context, R.style.Theme_Comment_Dialog_From_Bottom);
    }

    public CommentNewDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog);
        initViews();
        initValues();
    }

    /**
     * The EditText and button ids belong to R.layout.comment_dialog, which is set just before this
     * call.
     */
    private void initViews() {
        etComment = (EditText) findViewById(R.id.et_cotent);

        findViewById(R.id.tv_publish).setOnClickListener(clickListener);
    }

    /**
     * Same sizing as CommentDialog: the width equals the screen width in pixels, and gravity keeps
     * the window at the bottom.
     */
    private void initValues() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    public void setOnSendClickListener(CommentDialog.OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    /**
     * Does nothing until onCreate has looked up etComment.
     */
    public void setEditHint(String hint) {
        if (etComment != null) {
            etComment.setHint(hint);
        }
    }

}
