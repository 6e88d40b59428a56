/*
 * Runs a card button. A link type opens its scheme with the statistic info in a bundle; a default
 * type sends its params on a low-priority background task. The busy flag lives on the JsonButton:
 * it is set before the task starts and cleared when the task ends, so a tap in between does
 * nothing. Subclasses follow the request through onActionStarted, then onActionFinished and
 * onResult.
 */
package com.sina.weibo.view;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.concurrent.BackgroundTask;
import com.sina.weibo.concurrent.ExecutorConfig;
import com.sina.weibo.concurrent.TaskExecutor;
import com.sina.weibo.exception.ApiException;
import com.sina.weibo.exception.WeiboApiException;
import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.net.DataSourceManager;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.ScreenUtils;

/**
 * Runs a {@link JsonButton}. A "link" button opens its scheme. A "default" button asks the API to
 * run its action (its params) and takes the new state that the server answers; that request is
 * action 2 to the hooks, which a subclass overrides to show it.
 */
public class ButtonActionHelper {

    /**
     * The action code passed to the hooks for the default request.
     */
    protected static final int ACTION_DEFAULT = 2;

    private final Context context;
    private final JsonButton button;
    private StatisticInfo4Serv statisticInfo;

    public ButtonActionHelper(Context context, JsonButton button) {
        this.context = context;
        this.button = button;
    }

    public void setStatisticInfo(StatisticInfo4Serv statisticInfo) {
        this.statisticInfo = statisticInfo;
    }

    public void performAction() {
        // Button types other than link and default do nothing.
        if ("link".equals(button.getType())) {
            Bundle bundle = new Bundle();
            IntentHelper.putStatisticInfo(statisticInfo, bundle);
            SchemeRouter.openScheme(context, button.getScheme(), bundle);
        } else if ("default".equals(button.getType()) && !button.isDoingDefaultAction()) {
            // Any helper holding the same JsonButton sees this flag, so the request cannot run
            // twice at once.
            button.setDoingDefaultAction(true);
            onActionStarted(ACTION_DEFAULT);
            ActionTask task = new ActionTask();
            task.setmParams(new String[] { button.getParams() });
            TaskExecutor.getInstance().execute(task, ExecutorConfig.TaskPriority.LOW, "button");
        }
    }

    /** Hooks for subclasses that show the action. */
    protected void onDrawableLoaded(Drawable drawable) {
    }

    public void onActionStarted(int action) {
    }

    public void onActionFinished(int action, boolean success) {
    }

    public void onResult(boolean isSuccess) {
    }

    private class ActionTask extends BackgroundTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // The server's answer must be a JSON object; anything else raises JSONException
                // and counts as a failure.
                return new JSONObject(DataSourceManager.getInstance(context).doButtonAction(params[0]));
            } catch (WeiboIOException | ApiException | WeiboApiException | JSONException e) {
                ScreenUtils.logException(e);
                // null stands for every kind of failure, so onPostExecute cannot tell them apart.
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject state) {
            if (state != null) {
                // The button takes the new state only on success; on failure it keeps the old one.
                button.update(state);
            }
            // Cleared before the hooks run, so a hook may start the action again.
            button.setDoingDefaultAction(false);
            // Both hooks get the same success value, in this order.
            onActionFinished(ACTION_DEFAULT, state != null);
            onResult(state != null);
        }
    }
}
