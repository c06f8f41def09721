/*
 * Forwards every broadcast it receives to the listener given at construction and ignores the
 * intent's contents. With a null listener, received broadcasts do nothing.
 */
package com.zenmenix.igsaver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {
    private final ActionListener listener;

    public ActionReceiver(ActionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {

            listener.onAction();
        }
    }

    /**
     * MainActivity implements this interface.
     */
    public interface ActionListener {

        void onAction();

    }
}
