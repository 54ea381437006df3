/*
 * Progress dialog with a text message and an optional fixed width, which cannot be closed by
 * touching outside. Width and message may be set before the dialog is created, and onCreate
 * applies them once its views exist.
 */
package com.welravio.app.shitai.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravio.app.shitai.R;

/**
 * 带文本消息的进度条对话框
 */
public class CustomProgressDialog extends Dialog {

    private Context context;
    private TextView tv;
    private String message;
    /**
     * Pixel width for the progress container; 0 or less keeps the layout's own width, and only a
     * value set before onCreate is used.
     */
    private int mWidth = 0;

    public CustomProgressDialog(Context context) {
        this(context, R.style.Theme_ProgressBar_Dialog);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(false);
    }
    
    
    public void setWidth(int width) {
        this.mWidth = width; 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);

        View mProgressLL  = findViewById(R.id.progress_ll);
        ViewGroup.LayoutParams layoutParams = mProgressLL.getLayoutParams();
        if (mWidth > 0) {
            layoutParams.width = mWidth;
        }
        mProgressLL.setLayoutParams(layoutParams);
        
        initViews();
    }

    private void initViews() {
        tv = (TextView) findViewById(R.id.progress_dialog_tv);
        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
        }
    }

    /**
     * Before onCreate the text is stored and later applied by initViews; afterwards it goes
     * straight to the TextView. An empty string stored early is skipped.
     */
    public void setMessage(String text) {
        if (tv != null) {
            tv.setText(text);
        } else {
            message = text;
        }
    }
}
