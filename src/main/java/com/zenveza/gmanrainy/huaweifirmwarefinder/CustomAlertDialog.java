package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Custom AlertDialog with buttons
 */
public class CustomAlertDialog {
    private Context context = null;
    private LayoutInflater li = null;
    private View rootView = null;
    private AlertDialog.Builder alertDialogBuilder = null;
    private AlertDialog alertDialog = null;

    private TextView title_text_view = null;
    private TextView message_text_view = null;
    private LinearLayout buttonsLayout = null;

    private boolean cancelable = true;

    public CustomAlertDialog(Context context) {
        this.context = context;
        initialize();
    }

    public CustomAlertDialog(Context context, String title, String message) {
        this.context = context;

        initialize();

        title_text_view.setText(title);
        message_text_view.setText(message);
    }

    public CustomAlertDialog(Context context, String title, String message, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
        initialize();

        title_text_view.setText(title);
        message_text_view.setText(message);
    }

    private void initialize() {
        li = LayoutInflater.from(context);
        rootView = li.inflate(R.layout.alert_custom_dialog, null);

        alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_background_color);
        alertDialogBuilder.setView(rootView);

        title_text_view = rootView.findViewById(R.id.custom_dialog_title_textview);
        message_text_view = rootView.findViewById(R.id.custom_dialog_message_textview);
        buttonsLayout = rootView.findViewById(R.id.custom_dialog_buttons_linearlayout);
    }

    public void show() {
        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_alert_dialog_bg));
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.i("ContentValues", "Show");
                View decorView = alertDialog.getWindow().getDecorView();
                alertSize(decorView.getMeasuredHeight());
            }
        });
        alertDialog.setCancelable(cancelable);
        alertDialog.show();

        if (message_text_view.getText().toString().isEmpty())
            message_text_view.setVisibility(View.GONE);

        if (title_text_view.getText().toString().isEmpty())
            title_text_view.setVisibility(View.GONE);
    }

    private void alertSize(int height) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screen_width = displayMetrics.widthPixels;
        int screen_height = displayMetrics.heightPixels;
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();

        if (height > screen_height * 0.9f) {
            lp.width = (int) (screen_width * 0.8f);
            lp.height = (int) (screen_height * 0.8f);
        } else
            lp.width = (int) (screen_width * 0.8f);

        rootView.setLayoutParams(lp);
    }

    public CustomAlertDialog addButton(String text, View.OnClickListener listener, View.OnLongClickListener longListener) {
        Button b = new Button(context, null, android.R.attr.borderlessButtonStyle);
        b.setBackgroundResource(R.drawable.custom_button);
        b.setTextColor(context.getResources().getColor(android.R.color.black));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 0, 0);
        b.setLayoutParams(lp);
        b.setGravity(Gravity.CENTER);
        b.setText(text);

        if (listener != null)
            b.setOnClickListener(listener);
        else
            b.setOnClickListener(dismissOnClickListener());

        if (longListener != null)
            b.setOnLongClickListener(longListener);

        buttonsLayout.addView(b);
        return this;
    }

    public CustomAlertDialog addButton(String text, View.OnClickListener listener) {
        addButton(text, listener, null);
        return this;
    }

    public CustomAlertDialog addButton(int text, View.OnClickListener listener, View.OnLongClickListener longListener) {
        Button b = new Button(context, null, android.R.attr.borderlessButtonStyle);
        b.setBackgroundResource(R.drawable.custom_button);
        b.setTextColor(context.getResources().getColor(android.R.color.black));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 0, 0);
        b.setLayoutParams(lp);
        b.setGravity(Gravity.CENTER);
        b.setText(text);

        if (listener != null)
            b.setOnClickListener(listener);
        else
            b.setOnClickListener(dismissOnClickListener());

        if (longListener != null)
            b.setOnLongClickListener(longListener);

        buttonsLayout.addView(b);
        return this;
    }

    public CustomAlertDialog addButton(int text, View.OnClickListener listener) {
        addButton(text, listener, null);
        return this;
    }

    public CustomAlertDialog addCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(text);
        if (listener != null)
            checkBox.setOnCheckedChangeListener(listener);

        buttonsLayout.addView(checkBox);
        return this;
    }

    public CustomAlertDialog addCheckBox(int text, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(text);
        if (listener != null)
            checkBox.setOnCheckedChangeListener(listener);

        buttonsLayout.addView(checkBox);
        return this;
    }

    private View.OnClickListener dismissOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("click");
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        };
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public CustomAlertDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        alertDialogBuilder.setOnDismissListener(listener);
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        title_text_view.setText(title);
        return this;
    }

    public CustomAlertDialog setTitle(int title) {
        title_text_view.setText(title);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        message_text_view.setText(message);
        message_text_view.setMovementMethod(new ScrollingMovementMethod());
        return this;
    }

    public CustomAlertDialog setMessage(int message) {
        message_text_view.setText(message);
        message_text_view.setMovementMethod(new ScrollingMovementMethod());
        return this;
    }
}
