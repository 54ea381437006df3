/*
 * Bottom-anchored, full-width dialog for typing a comment, with cancel and send buttons. The
 * constructor applies a theme and enables closing on an outside touch. onCreate inflates the
 * layout, wires both buttons to one shared click listener and then resizes the window. Sending
 * passes the typed text to the registered OnSendClickListener, clears the field and closes the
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

public class CommentDialog extends Dialog {
    private EditText etComment;
    private Context context;
    private OnSendClickListener onSendClickListener;
    
    public interface OnSendClickListener {
        public void onSendClick(String content);
    }
    
    /**
     * Send with no listener registered still closes the dialog, but it leaves the typed text in
     * the field.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
           switch (v.getId()) {
            case R.id.comment_dialog_reply_cancel:
                dismiss();
                break;
            case R.id.comment_dialog_reply_sure:
                if (onSendClickListener != null) {
                    onSendClickListener.onSendClick(etComment.getText().toString());
                    // The text is read before clearing, so the callback gets the full content and
                    // the same dialog starts empty when reopened.
                    etComment.setText("");
                }
                dismiss();
                break;

            default:
                break;
        } 
        }
    };
    
    
    public CommentDialog(Context context) {
        this(context, R.style.Theme_Comment_Dialog_From_Bottom);
    }
    
    public CommentDialog(Context context, int theme) {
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
        setContentView(R.layout.comment_dialog_custom_bottom);
        initViews();
        initValues();
    }
    
    private void initViews() {
        findViewById(R.id.comment_dialog_reply_cancel).setOnClickListener(clickListener);
        etComment = (EditText) findViewById(R.id.comment_dialog_reply_ed);
        findViewById(R.id.comment_dialog_reply_sure).setOnClickListener(clickListener);
    }
    
    /**
     * Width comes from the display metrics in pixels, e.g. 1080 on a 1080-pixel-wide screen, and
     * gravity pins the window to the bottom edge.
     */
    private void initValues() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
    
    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {  
        this.onSendClickListener = onSendClickListener;
    }
    
    /**
     * etComment is only looked up in onCreate, so a hint set before the dialog is first shown is
     * dropped.
     */
    public void setEditHint(String hint) {
        if (etComment != null) {
            etComment.setHint(hint);
        }
    }

    
    
}
