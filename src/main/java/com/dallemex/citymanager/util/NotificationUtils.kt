/*
 * Builds and posts the app's notifications on two channels, one for a background GPS notice and
 * one for new task alerts, and sets the launcher badge count. createChannel must run before either
 * builder's notification is posted on systems with channels, since both builders name a channel id
 * it registers. createGps only returns a Notification for the caller to post, while notifyTask
 * posts its own under TASK_ID, which hideNotification later cancels. notifyBadge clears that task
 * alert when the count drops to zero.
 */
package com.dallemex.citymanager.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.dallemex.citymanager.R
import com.dallemex.citymanager.activity.MainActivity

class NotificationUtils {
    companion object{
        const val GPS_ID = 4627
        const val GPS_CHANNEL = "1"
        /**
         * notifyTask and hideNotification share this id, so a new task alert replaces the previous
         * one instead of stacking.
         */
        const val TASK_ID = 4628
        const val TASK_CHANNEL = "2"

        fun createChannel(context: Context){
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channels = mutableListOf<NotificationChannel>()
            val gpsChannel = NotificationChannel(GPS_CHANNEL, context.getString(R.string.notification_channel_gps), NotificationManager.IMPORTANCE_DEFAULT)
            gpsChannel.enableLights(false)
            gpsChannel.lightColor = Color.GREEN
            gpsChannel.setShowBadge(false)

            val taskChannel = NotificationChannel(TASK_CHANNEL, context.getString(R.string.notification_channel_task), NotificationManager.IMPORTANCE_DEFAULT)
            taskChannel.enableLights(false)
            taskChannel.lightColor = Color.GREEN
            taskChannel.setShowBadge(false)

            channels.add(gpsChannel)
            channels.add(taskChannel)

            // Both channels are registered in one call, and creating a channel whose id already
            // exists updates its name without resetting settings the user changed.
            manager.createNotificationChannels(channels)
        }

        /**
         * Auto-cancel is off here, so tapping this notice does not remove it.
         */
        fun createGps(context: Context): Notification{
            return NotificationCompat.Builder(context, GPS_CHANNEL)
                    .setTicker(context.getText(R.string.background_run))
                    .setSmallIcon(R.mipmap.ic_launcher_small)
                    .setContentTitle(context.getText(R.string.background_run))
                    .setContentText(context.getText(R.string.report_run))
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .build()
        }

        fun notifyTask(context: Context){
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val i = Intent(context, MainActivity::class.java)
            // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0 for this
            // intent, so each alert gets a fresh one.
            val p = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT)
            val notification = NotificationCompat.Builder(context, TASK_CHANNEL)
                    .setTicker(context.getText(R.string.get_new_task))
                    .setSmallIcon(R.mipmap.ic_launcher_small)
                    .setContentTitle(context.getText(R.string.get_new_task))
                    .setContentText(context.getText(R.string.get_new_task_content))
                    .setContentIntent(p)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setWhen(System.currentTimeMillis())
                    .build()
            manager.notify(TASK_ID, notification)

        }

        fun notifyBadge(context: Context, count: Int){
            // A zero count also cancels the task alert, and zero is still sent to the provider
            // below so the badge clears.
            if (count == 0){
                hideNotification(context)
            }
            // Sets the app icon badge through the Huawei launcher provider
            try {
                val bundle = Bundle()
                bundle.putString("package", context.packageName)
                bundle.putString("class", "com.dallemex.citymanager.activity.LoginActivity")
                bundle.putInt("badgenumber", count)
                // Any failure of this call is caught and ignored, so on launchers without this
                // provider the badge is simply not set.
                context.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, bundle)
            }catch (e: Exception){ }

        }

        fun hideNotification(context: Context){
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            // getSystemService can return null, so cancel runs only when a manager is returned.
            manager?.let {
                (manager as NotificationManager).cancel(TASK_ID)
            }

        }
    }
}
