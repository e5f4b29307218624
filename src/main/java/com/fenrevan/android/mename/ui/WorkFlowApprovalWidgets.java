/*
 * Draws each workflow-approval widget instance as either an enabled icon that opens
 * BaseActivityHome on tap, or a disabled icon with no tap action, then sets a translated title and
 * pushes the views. The enabled look needs stored settings and login values and a manager flag of
 * 1 on the stored user; when the login state is not "1", the "FingerTouch" flag in "CommonPrefs"
 * must also be true. Unlike the attendance widget, no "isPermission" flag is checked and there is
 * no exception fallback. onUpdate runs this once per widget id.
 */
package com.fenrevan.android.mename.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import app.context.AppContext;
import app.dictionary.LanguageManager;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;

import java.util.HashMap;

public class WorkFlowApprovalWidgets extends AppWidgetProvider {

    /**
     * Every branch sets both the icon and the click target, so a widget that loses access also
     * loses its tap action.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.simple_app_widget_workflow);

        // getUserLogin is called once for logging and again for the value used below.
        Logger.debug("info", AppUtils.getUserLogin(context).toString());
        UserLogin userLogin = AppUtils.getUserLogin(context);
        AppUtils.sessionFlag = true;
        LocalStore sessionManager = new LocalStore(context);


        HashMap<String, String> userData = sessionManager.getSettingsValues();
        if (userData != null) {
            HashMap<String, String> loginHashMap = sessionManager.getLoginValues();
            if (loginHashMap != null) {
                String stateOfUser = loginHashMap.get("loginStates");

                // Login state "1" needs only the manager flag; any other state also needs
                // FingerTouch.
                if (stateOfUser.equals("1")) {
                    Intent i = new Intent(context, BaseActivityHome.class);
                    i.putExtra("isFromWidget", true);
                    i.putExtra("isFromApprovalWidget", true);
                    // A timestamp action keeps this Intent from matching one built on an earlier
                    // update, so the PendingIntent carries fresh extras.
                    i.setAction(Long.toString(System.currentTimeMillis()));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The widget id as request code keeps each instance's PendingIntent separate;
                    // FLAG_IMMUTABLE is required on recent Android versions.
                    PendingIntent pi = PendingIntent.getActivity(context,
                            appWidgetId, i,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // Only a manager flag of exactly 1 enables the widget; 0 or any other value
                    // gives the disabled icon.
                    if (userLogin.getISManager() == 1) {
                        views.setImageViewResource(R.id.tvWidget, R.drawable.workflow_approvals);
                        views.setOnClickPendingIntent(R.id.tvWidget, pi);
                    } else {
                        views.setImageViewResource(R.id.tvWidget, R.drawable.workflow_approvals_disable);
                        // Null removes any click handler left from an earlier update.
                        views.setOnClickPendingIntent(R.id.tvWidget, null);
                    }

                } else {
                    Intent i = new Intent(context, BaseActivityHome.class);
                    i.putExtra("isFromWidget", true);
                    i.putExtra("isFromApprovalWidget", true);
                    i.setAction(Long.toString(System.currentTimeMillis()));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pi = PendingIntent.getActivity(context,
                            appWidgetId, i,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    Context context1 = AppContext.getContext();
                    // FingerTouch is read through the application context and defaults to false,
                    // which keeps the widget disabled.
                    SharedPreferences sharedpreferences = context1.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
                    boolean FingerTouch = sharedpreferences.getBoolean("FingerTouch", false);


                    if (userLogin.getISManager() == 1 && FingerTouch) {
                        views.setImageViewResource(R.id.tvWidget, R.drawable.workflow_approvals);
                        views.setOnClickPendingIntent(R.id.tvWidget, pi);
                    } else {
                        views.setImageViewResource(R.id.tvWidget, R.drawable.workflow_approvals_disable);
                        views.setOnClickPendingIntent(R.id.tvWidget, null);
                    }

                }
            } else {
                // Missing login or settings values mean no stored session, so the widget is shown
                // disabled.
                views.setImageViewResource(R.id.tvWidget, R.drawable.workflow_approvals_disable);
                views.setOnClickPendingIntent(R.id.tvWidget, null);
            }

        } else {
            views.setImageViewResource(R.id.tvWidget, R.drawable.workflow_approvals_disable);
            views.setOnClickPendingIntent(R.id.tvWidget, null);
        }

        // The title is the result of LanguageManager.translate given the two workflow string
        // resources, set on every path.
        views.setTextViewText(R.id.title, LanguageManager.getInstance().translate(context.
                getResources().getString(R.string.dic_Workflow_Approvals),
                context.getResources().getString(R.string.Workflow_Approvals)));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id gets its own RemoteViews and PendingIntent, keyed by that id.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
