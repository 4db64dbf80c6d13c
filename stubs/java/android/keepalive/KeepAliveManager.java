// Stand-in for android.keepalive.KeepAliveManager: keeps a service running by starting it, and
// with an interval, by starting it again each interval through AlarmManager.
package android.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class KeepAliveManager {
    private static Context appContext;

    public static void start(Context context, Class<? extends Service> serviceClass, int interval) {
        appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, serviceClass);
        appContext.startService(intent);
        AlarmManager alarm = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null && interval > 0) {
            PendingIntent pending = PendingIntent.getService(appContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pending);
        }
    }

    public static void start(Class<? extends Service> serviceClass) {
        if (appContext != null) {
            appContext.startService(new Intent(appContext, serviceClass));
        }
    }
}
