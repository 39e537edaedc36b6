/*
 * Wraps an AlertDialog around an inflated custom layout and offers chained setters that write the
 * title, message, buttons and checkboxes straight into that layout's views. The constructors
 * prepare the builder, but the dialog itself exists only once show() builds it. For that reason
 * setOnDismissListener must come before show() and dismiss() only after it. On show, the window's
 * measured height decides whether the content is capped at 80 percent of the screen in both
 * directions or only in width, and empty title or message views are hidden.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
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

import com.zenveza.gmanrainy.huaweifirmwarefinder.R;

public class CustomAlertDialog {
    private Context context = null;
    private LayoutInflater li = null;
    private View rootView = null;
    private AlertDialog.Builder  alertDialogBuilder = null;
    /**
     * Null until show() creates it from the builder. Each call to show() replaces it.
     */
    private AlertDialog alertDialog = null;

    private TextView title_text_view = null;
    private TextView message_text_view = null;

    private LinearLayout buttonsLayout = null;

    /**
     * Defaults to true. Only the four-argument constructor changes it, and show() applies it.
     */
    private boolean cancelable = true;

    public CustomAlertDialog(Context context) {
        this.context = context;
        initialize();
    }

    public CustomAlertDialog(Context context, String title, String message){
        this.context = context;
        initialize();
        title_text_view.setText(title);
        message_text_view.setText(message);
    }

    public CustomAlertDialog(Context context, String title, String message, boolean cancelable){
        this.context = context;
        this.cancelable = cancelable;
        initialize();
        title_text_view.setText(title);
        message_text_view.setText(message);
    }

    /**
     * Always sets the width to 80% of the screen, and sets the height to 80% only when the dialog
     * is taller than 90% of the screen. On a 1080x1920 display, a height of 1800 exceeds 1728 and
     * gives 864x1536, while a height of 1000 gives width 864 and leaves the height unchanged.
     */
    private void alertSize(int alertHeight){
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        float rate = 0.8f;
        // Relies on rootView already having layout params, which it gets once the dialog adds it
        // to its window. This method is called only from the show listener.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if(alertHeight>height*0.9f){
            params.width = (int)(width*rate);
            params.height = (int)(height*rate);
        }
        else{
            params.width = (int)(width*rate);
        }

        rootView.setLayoutParams(params);
    }

    /**
     * Fallback for buttons added without a click listener. The null check keeps it from failing if
     * alertDialog has not been assigned.
     */
    private View.OnClickListener dismissOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("click");
                if(alertDialog!=null)
                alertDialog.dismiss();
            }
        };
    }

    private void initialize(){
        li = LayoutInflater.from(context);
        // Inflated without a parent, so its layout params are only assigned when the dialog adds
        // it.
        rootView = li.inflate(R.layout.alert_custom_dialog,null);
        // The constructors run this before setting any text, because the text views are looked up
        // here.
        alertDialogBuilder = new AlertDialog.Builder(context,R.style.alert_background_color);
        alertDialogBuilder.setView(rootView);

        title_text_view = rootView.findViewById(R.id.custom_dialog_title_textview);
        message_text_view = rootView.findViewById(R.id.custom_dialog_message_textview);
        buttonsLayout = rootView.findViewById(R.id.custom_dialog_buttons_linearlayout);
    }

    public CustomAlertDialog addButton(int textResId, View.OnClickListener onClickListener){
        addButton(textResId, onClickListener, null);
        return this;
    }

    /**
     * Buttons and checkboxes share one layout and appear in call order. Each button is full width
     * with a 10-pixel top margin that is not scaled by density. A null click listener makes the
     * button simply dismiss the dialog.
     */
    public CustomAlertDialog addButton(int textResId, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener){
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setBackgroundResource(R.drawable.custom_button);
        button.setTextColor(context.getResources().getColor(android.R.color.black));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(0, 10, 0, 0);
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setText(textResId);
        if(onClickListener!=null)
            button.setOnClickListener(onClickListener);
        else
            button.setOnClickListener(dismissOnClickListener());
        if(onLongClickListener!=null)
            button.setOnLongClickListener(onLongClickListener);
        buttonsLayout.addView(button);
        return this;
    }

    public CustomAlertDialog addButton(String text, View.OnClickListener onClickListener){
        addButton(text, onClickListener, null);
        return this;
    }

    /**
     * Same as the resource-id version, but takes literal text.
     */
    public CustomAlertDialog addButton(String text, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener){
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setBackgroundResource(R.drawable.custom_button);
        button.setTextColor(context.getResources().getColor(android.R.color.black));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(0, 10, 0, 0);
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        if(onClickListener!=null)
            button.setOnClickListener(onClickListener);
        else
            button.setOnClickListener(dismissOnClickListener());
        if(onLongClickListener!=null)
            button.setOnLongClickListener(onLongClickListener);
        buttonsLayout.addView(button);
        return this;
    }

    /**
     * Goes into the buttons layout, so checkboxes and buttons are interleaved in the order they
     * are added.
     */
    public CustomAlertDialog addCheckBox(int textId, CompoundButton.OnCheckedChangeListener onCheckListener){
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(textId);
        if(onCheckListener!=null)
            checkBox.setOnCheckedChangeListener(onCheckListener);
        buttonsLayout.addView(checkBox);
        return this;
    }

    public CustomAlertDialog addCheckBox(String text, CompoundButton.OnCheckedChangeListener onCheckListener){
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(text);
        if(onCheckListener!=null)
            checkBox.setOnCheckedChangeListener(onCheckListener);
        buttonsLayout.addView(checkBox);
        return this;
    }

    /**
     * Call only after show(), because alertDialog is assigned there.
     */
    public void dismiss(){
        alertDialog.dismiss();
    }

    /**
     * Clears the checkboxes too, because they share the buttons layout.
     */
    public CustomAlertDialog removeAllButtons(){
        buttonsLayout.removeAllViews();
        return this;
    }

    /**
     * The scrolling movement method lets a message taller than its view scroll inside it. Every
     * setMessage overload does the same.
     */
    public CustomAlertDialog setMessage(int msg){
        message_text_view.setText(msg);
        message_text_view.setMovementMethod(new ScrollingMovementMethod());
        return this;
    }

    public CustomAlertDialog setMessage(Spanned msg){
        message_text_view.setText(msg);
        message_text_view.setMovementMethod(new ScrollingMovementMethod());
        return this;
    }

    public CustomAlertDialog setMessage(String msg){
        message_text_view.setText(msg);
        message_text_view.setMovementMethod(new ScrollingMovementMethod());
        return this;
    }

    /**
     * Stored on the builder, so it only reaches dialogs created by a later show().
     */
    public CustomAlertDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        alertDialogBuilder.setOnDismissListener(onDismissListener);
        return this;
    }

    public CustomAlertDialog setTitle(int titleId){
        title_text_view.setText(titleId);
        return this;
    }

    public CustomAlertDialog setTitle(String title){
        title_text_view.setText(title);
        return this;
    }

    public void show(){

        // Builds a fresh dialog from the builder on every call, so builder settings made before
        // this call take effect here.
        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_alert_dialog_bg));
        // By the time the dialog is shown its decor view has been measured, so the height reflects
        // the content and feeds the size rule.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.i("ContentValues", "Show");
                View view = alertDialog.getWindow().getDecorView();
                int sizeY = view.getMeasuredHeight();
                alertSize(sizeY);
            }
        });
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
        // Runs after the dialog is shown and hides the message or title view whose text is empty,
        // for example when it was never set.
        if(message_text_view.getText().toString().isEmpty())
            message_text_view.setVisibility(View.GONE);
        if(title_text_view.getText().toString().isEmpty())
            title_text_view.setVisibility(View.GONE);

    }
}
