/*
 * Sizes card pictures from a clamped aspect ratio and builds the dialog for editing a user's
 * remark. The OK button reads the typed text and passes it to saveRemark. saveRemark posts the
 * text on a low-priority background task and reports the outcome to the callback from
 * onPostExecute.
 */
package com.sina.weibo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sina.weibo.StaticInfo;
import com.sina.weibo.concurrent.BackgroundTask;
import com.sina.weibo.concurrent.ExecutorConfig;
import com.sina.weibo.concurrent.TaskExecutor;
import com.sina.weibo.exception.ApiException;
import com.sina.weibo.exception.WeiboApiException;
import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.net.DataSourceManager;

/**
 * Dialog and size helpers of the cards.
 */
public class ToastUtils {

    /**
     * The height of a picture {@code width} wide whose width/height {@code ratio} is kept between
     * {@code minRatio} and {@code maxRatio}.
     */
    public static int computeHeight(int minRatio, float maxRatio, float ratio, int width) {
        // Clamps ratio into [minRatio, maxRatio], then truncates: width 300 with min 1, max 3 and
        // ratio 5 gives 300 / 3 = 100; ratio 0.5 gives 300 / 1 = 300; width 100 at ratio 3 gives
        // 33.
        return (int) (width / Math.max(minRatio, Math.min(maxRatio, ratio)));
    }

    /**
     * A dialog to edit the remark that the signed-in user gives the user {@code uid}. Saving posts
     * it to the API and then tells the callback the remark the server keeps, or the failure.
     */
    public static Dialog createRemarkDialog(final Activity activity, String title, String hint, String oldRemark,
            final String uid, final ActionCallbacks.Callback callback, StatisticInfo4Serv statisticInfo) {
        // The field starts out with the old remark. Its text is read only when OK is tapped, so
        // every edit made up to that tap counts.
        final EditText input = new EditText(activity);
        input.setHint(hint);
        input.setText(oldRemark);
        // The dialog is only created, not shown, so the caller must show it; Cancel has no
        // listener and just dismisses it.
        return new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveRemark(activity, uid, input.getText().toString(), callback);
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    /** Posts the remark, then tells the callback the server's answer or the exception it ended in. */
    private static void saveRemark(final Context context, final String uid, String remark,
            final ActionCallbacks.Callback callback) {
        // doInBackground returns either the server's remark string or the caught exception, so one
        // Object result carries both outcomes and onPostExecute tells them apart with instanceof.
        BackgroundTask<String, Void, Object> task = new BackgroundTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                try {
                    // The signed-in user is read when the task runs, not when the dialog was
                    // built.
                    return DataSourceManager.getInstance(context).setRemark(StaticInfo.getCurrentUser(), uid, params[0]);
                } catch (WeiboIOException | ApiException | WeiboApiException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    callback.onFail((Exception) result);
                } else {
                    callback.onSuccess((String) result);
                }
            }
        };
        // The remark travels as the task's single param and is read back as params[0].
        task.setmParams(new String[] { remark });
        TaskExecutor.getInstance().execute(task, ExecutorConfig.TaskPriority.LOW, "remark");
    }
}
