/*
 * Shows a short, centred toast built from a custom layout that holds a message and an icon; the
 * resource-id overload resolves the string and then delegates to the String overload.
 */
package com.welravio.app.shitai.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravio.app.shitai.R;

/**
 * 自定义toast工具类
 */

public class ToastUtil {

    /**
     * 自定义toast
     *
     * @param context
     * @param msg
     * @param resid
     */
    public static void showToast(Context context, int msg, int resid) {
        String message = context.getResources().getString(msg);
        showToast(context, message, resid);
    }

    public static void showToast(Context context, String message, int constant) {
        // Inflating with a null parent means the root's layout attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.toast_tv);
        ImageView iv = (ImageView) view.findViewById(R.id.toast_iv);
        tv.setText(message);
        // constant must be a drawable resource id, shown beside the message.
        iv.setImageResource(constant);

        // A Toast from the constructor plus setView is needed to show the custom view.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
