/*
 * Shows a sequence of messages one at a time, with a single action button. Each press moves to the
 * next message, and pressing on the last one runs the subclass's finalAction() and closes the
 * dialog. Messages are collected with addMessage before show(), and the button switches to the
 * last-button text once the final message is reached. The window uses the same 80 percent sizing
 * rule as the other custom dialog, but here the AlertDialog is created in the constructor.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenveza.gmanrainy.huaweifirmwarefinder.R;

import java.util.ArrayList;

public abstract class DisclaimerAlertDialog implements View.OnClickListener {
    /**
     * Holds messages in the order they were added. show() needs at least one, because it reads the
     * entry at messagePosition.
     */
    private final ArrayList<String> messagesArrayList = new ArrayList<>();

    /**
     * Applied to the button only on the last message. It stays null if setLastButtonText is never
     * called.
     */
    private String finalButtonText = null;

    /**
     * Index of the message on screen. It only grows, from 0 up to the last index.
     */
    private int messagePosition = 0;

    private final Context context;

    private final View rootView;

    private final TextView titleTextView, messageTextView;

    private final Button actionButton;

    private final AlertDialog alertDialog;

    private final ScrollView messageScrollView;

    public DisclaimerAlertDialog(Context context) {
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.disclaimer_alert_dialog, null, false);

        titleTextView = rootView.findViewById(R.id.title_textview);
        messageTextView = rootView.findViewById(R.id.message_textview);
        actionButton = rootView.findViewById(R.id.action_button);

        messageScrollView = rootView.findViewById(R.id.message_scrollview);

        actionButton.setOnClickListener(this);
        alertDialog = new AlertDialog.Builder(context)
                .setView(rootView)
                .create();
    }

    /**
     * Same rule as CustomAlertDialog: the width is always 80% of the screen, and the height is 80%
     * only when the dialog exceeds 90% of the screen height.
     */
    private void alertSize(int alertHeight) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        float rate = 0.8f;
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (alertHeight > height * 0.9f) {
            params.width = (int) (width * rate);
            params.height = (int) (height * rate);
        } else {
            params.width = (int) (width * rate);
        }

        rootView.setLayoutParams(params);
    }

    private int getMessagesCount() {
        return messagesArrayList.size();
    }

    /**
     * Resolves the resource to a string at once, using the context given to the constructor.
     */
    public DisclaimerAlertDialog addMessage(int stringId) {
        messagesArrayList.add(context.getResources().getString(stringId));
        return this;
    }

    public DisclaimerAlertDialog addMessage(String message) {
        messagesArrayList.add(message);
        return this;
    }

    public abstract void finalAction();

    /**
     * With three messages, show() displays index 0. Presses move to 1, then to 2, where the button
     * takes the final text, and the next press runs finalAction() and dismisses. The second check
     * runs after either branch, so on the dismissing press it only sets the same text again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_button:
                if (messagePosition < getMessagesCount() - 1) {
                    messagePosition++;
                    messageTextView.setText(messagesArrayList.get(messagePosition));
                } else {
                    finalAction();
                    alertDialog.dismiss();
                }
                if (messagePosition == getMessagesCount() - 1) {
                    actionButton.setText(finalButtonText);
                }
                break;

        }
    }

    public DisclaimerAlertDialog setButtonText(int textId) {
        actionButton.setText(textId);
        return this;
    }

    public DisclaimerAlertDialog setButtonText(String text) {
        actionButton.setText(text);
        return this;
    }

    public DisclaimerAlertDialog setLastButtonText(int textId) {
        finalButtonText = context.getResources().getString(textId);
        return this;
    }

    public DisclaimerAlertDialog setLastButtonText(String text) {
        finalButtonText = text;
        return this;
    }

    public DisclaimerAlertDialog setTitle(int titleId) {
        titleTextView.setText(titleId);
        return this;
    }

    public DisclaimerAlertDialog setTitle(String title) {
        titleTextView.setText(title);
        return this;
    }

    /**
     * With a single message no press ever reaches the switch to the final text, so it is set here
     * up front. With no messages, reading index 0 throws IndexOutOfBoundsException.
     */
    public void show() {
        messageTextView.setText(messagesArrayList.get(messagePosition));
        if (getMessagesCount() == 1) {
            actionButton.setText(finalButtonText);
        }
        alertDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_alert_dialog_bg));
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                View view = alertDialog.getWindow().getDecorView();
                int sizeY = view.getMeasuredHeight();
                alertSize(sizeY);
            }
        });
        alertDialog.show();
    }

}
