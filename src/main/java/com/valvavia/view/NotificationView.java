/*
 * Posts a notification as soon as an instance is constructed, using a custom RemoteViews layout
 * that shows an icon and the given text. Tapping the notification opens MainActivity; it is not
 * ongoing and clears itself when tapped.
 */
package com.valvavia.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.valvavia.ui.MainActivity;
import com.valvavia.utils.ResourceIDFinder;

public class NotificationView {

    private Context context;  
    /**
     * Every instance posts under this same id, so a new notification replaces the previous one
     * from this class instead of stacking.
     */
    int notifyId = 101;  
    public NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;
    private String content;
      
    public NotificationView(Context context,String content) {  
    	this.context = context; 
    	this.content = content;
    	mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
    	ResourceIDFinder.init(context);
    	initView(this.context,content);
    }  
      
    private void initView(Context context,String content) {  
        RemoteViews view_custom = new RemoteViews(context.getPackageName(), ResourceIDFinder.getResLayoutID("view_custom"));  
        view_custom.setImageViewResource(ResourceIDFinder.getResIdID("custom_icon"), ResourceIDFinder.getResDrawableID("notify_icon"));
        view_custom.setTextViewText(ResourceIDFinder.getResIdID("tv_custom_content"), content);  
        mBuilder = new NotificationCompat.Builder(context); 
        mBuilder.setContent(view_custom)  
        .setContentIntent(getDefaultIntent(PendingIntent.FLAG_IMMUTABLE))  
        .setWhen(System.currentTimeMillis())  
        .setTicker(content)  
        .setPriority(Notification.PRIORITY_DEFAULT)  
        .setOngoing(false).setSmallIcon(ResourceIDFinder.getResDrawableID("notify_icon"));  
        Notification notify = mBuilder.build(); 
        // The custom view is also assigned directly on the built notification, and the assignment
        // to flags replaces any flags the builder set, leaving auto-cancel alone.
        notify.contentView = view_custom;
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notifyId, notify);
    }
      
    public PendingIntent getDefaultIntent(int flags){  
        Intent i  = new Intent(context,MainActivity.class);  
        // NEW_TASK lets the activity start from a context that is not an activity; CLEAR_TOP
        // closes activities above an existing MainActivity in its task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is fixed at 1, so each call targets the same PendingIntent slot for
        // this intent, using the flags the caller passes.
        return PendingIntent.getActivity(context, 1, i, flags);  
    }  
	
}
