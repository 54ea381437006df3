/*
 * Builds a themed dialog through a nested Builder. The setters store a title, a list adapter, an
 * item click listener, and the negative button's text and listener. create() sets the layout and
 * wires in the stored values. Any part the caller left unset is hidden: no title hides the title
 * view, and no negative text hides the button. The setters can be called in any order before
 * create(), and each create() call makes a new dialog from the stored values.
 */
package com.welravio.app.shitai.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.R;

/**
 * Dialog with a title, a list of choices and a negative button, made through its Builder. A tap
 * on a choice goes to the item click listener with the choice's position; the dialog is left
 * open for the caller to dismiss.
 */
public class CustomCommonDialog extends Dialog {

    public CustomCommonDialog(Context context) {
        super(context, R.style.Theme_Custom_Common_Dialog);
    }

    /**
     * Holds the chosen values until create(). The title and button text are resolved from resource
     * IDs when each setter runs, not when create() runs.
     */
    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private ListAdapter mAdapter;
        private AdapterView.OnItemClickListener mOnItemClickListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleRes) {
            mTitle = mContext.getText(titleRes);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            return this;
        }

        public Builder setOnClickListener(AdapterView.OnItemClickListener listener) {
            mOnItemClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            mNegativeText = mContext.getText(textRes);
            mNegativeListener = listener;
            return this;
        }

        public CustomCommonDialog create() {
            final CustomCommonDialog dialog = new CustomCommonDialog(mContext);
            dialog.setContentView(R.layout.dialog_custom_common);

            TextView title = (TextView) dialog.findViewById(R.id.custom_common_dialog_title);
            // mTitle stays null unless setTitle was called, so a builder without a title gives a
            // dialog with no title row.
            if (mTitle != null) {
                title.setText(mTitle);
            } else {
                title.setVisibility(View.GONE);
            }

            ListView list = (ListView) dialog.findViewById(R.id.custom_common_dialog_list);
            // The adapter and listener are passed exactly as stored, null included, since no
            // setter checks them.
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(mOnItemClickListener);

            Button negative = (Button) dialog.findViewById(R.id.custom_common_dialog_negative);
            if (mNegativeText != null) {
                negative.setText(mNegativeText);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When a negative listener is given, that listener decides whether the
                        // dialog closes. The dialog is dismissed here only when no listener was
                        // set.
                        if (mNegativeListener != null) {
                            mNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                negative.setVisibility(View.GONE);
            }
            return dialog;
        }
    }
}
