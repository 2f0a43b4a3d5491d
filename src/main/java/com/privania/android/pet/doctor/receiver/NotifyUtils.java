/*
 * Posts one auto-cancelling status-bar notification whose tap opens the chat screen for a question
 * when an id is given, or the home screen otherwise.
 */
package com.privania.android.pet.doctor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.activity.QuestionChatActivity;

import java.util.Random;

public class NotifyUtils {

	public static void notifyNewMessage(Context context, String title,String qid, String content) {

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification n = new Notification(R.mipmap.ic_launcher, content, System.currentTimeMillis());
		Intent intent;
		// A non-empty qid opens QuestionChatActivity with the id and comeFrom=2 as extras, while a
		// null or empty qid falls back to HomeActivity with no extras.
		if(!TextUtils.isEmpty(qid)){
			intent = new Intent(context, QuestionChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("qid",qid);
			intent.putExtra("comeFrom",2);
		}else{
			intent = new Intent(context, HomeActivity.class);
		}

		Random r = new Random();
		// The random number is both the PendingIntent request code and the notification id, so
		// with FLAG_UPDATE_CURRENT each call gets its own notification and intent rather than
		// rewriting an earlier one's extras.
		int notifyId = r.nextInt();

		PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(context, title, content, pi);
		n.flags = Notification.FLAG_AUTO_CANCEL;

		manager.notify(notifyId, n);
	}
}
