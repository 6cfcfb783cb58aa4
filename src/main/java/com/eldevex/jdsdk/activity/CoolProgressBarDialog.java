/*
 * A progress dialog that pairs itself with a separate loading dialog built by DialogUtils and can
 * time out. When a timeout is set, onStart starts a Timer whose task sends a message to a Handler.
 * handleMessage then calls the listener and dismisses both dialogs. onStop cancels the Timer.
 */
package com.eldevex.jdsdk.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldevex.jdsdk.utils.DialogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CoolProgressBarDialog extends BaseDialog {
    private Dialog loadingDialog;
    private long mTimeOut = 0;
    private OnTimeOutListener mTimeOutListener = null;
    private Timer mTimer = null;

    public static interface OnTimeOutListener {
        public void onTimeOut(CoolProgressBarDialog progressBarDialog);
    }

    /**
     * Closes the companion loading dialog along with this one.
     */
    public void dismiss() {
        DialogUtils.dismissDialog(loadingDialog);
        super.dismiss();
    }

    public CoolProgressBarDialog(Context context) {
        super(context);
        // Each instance builds its own loading dialog, which dismiss and the timeout handler
        // close.
        loadingDialog = DialogUtils.createLoadingDialog(context, "加载中......");
        setCancelable(true);
    }

    public void setTimeOut(long timeOut, OnTimeOutListener listener) {
        mTimeOut = timeOut;
        // A null listener leaves any earlier listener in place.
        if (listener != null) {
            mTimeOutListener = listener;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A timeout of 0 means no Timer is started, so the dialog stays until it is dismissed.
        if (mTimeOut != 0) {
            mTimer = new Timer();
            TimerTask timeTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the work is handed to this
                    // Handler, which runs on the thread that created the dialog.
                    Message msg = mHandler.obtainMessage();
                    mHandler.sendMessage(msg);
                }
            };

            mTimer.schedule(timeTask, mTimeOut);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Without a listener, the timeout does nothing and both dialogs stay open.
            if (mTimeOutListener != null) {
                mTimeOutListener.onTimeOut(CoolProgressBarDialog.this);
                DialogUtils.dismissDialog(loadingDialog);
                dismiss();
            }
        }
    };

    /**
     * When timeout is 0, setTimeOut is skipped and the listener is ignored.
     */
    public static CoolProgressBarDialog createProgressDialog(Context context, long timeout, OnTimeOutListener listener) {
        CoolProgressBarDialog progressDialog = new CoolProgressBarDialog(context);
        if (timeout != 0) {
            progressDialog.setTimeOut(timeout, listener);
        }
        return progressDialog;
    }
}
