/*
 * Keeps the Socket.IO connection alive in the background and turns four EventBus events into
 * system notifications while the app is not in the foreground. onStartCommand registers the
 * service on the default EventBus and connects through SocketIOMananger, but only when the stored
 * "logined" flag is true. Each onEventMainThread handler first checks the "message_notify" switch
 * and whether the app is in the foreground, then calls NotifyUtils with the question id when the
 * event carries one. onDestroy unregisters the service and starts it again.
 */
package com.privania.android.pet.doctor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privania.android.pet.doctor.event.NewQuestion;
import com.privania.android.pet.doctor.event.QuestionClosed;
import com.privania.android.pet.doctor.event.QuestionEvaluated;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.receiver.NotifyUtils;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.Utils;

import de.greenrobot.event.EventBus;

public class PushService extends Service{

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        LogUtils.logd("启动service", "启动service");
        // Repeated start commands reach this method again, and the guard keeps the service from
        // registering on the bus a second time.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        if(StorageUtils.getBoolean(this,"logined")){
            SocketIOMananger.getInstance(this).connectSocketIO();//保持Socket连接
        }
        // START_STICKY asks the system to recreate the service after it kills the process, which
        // runs this method again and reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // The service must leave the bus before the restart below registers a new instance.
        EventBus.getDefault().unregister(this);
        Intent i =new Intent(getApplicationContext(),PushService.class);
        startService(i);
    }

    //四个通知事件：1评价通知QuestionEvaluated2关闭问题通知QuestionClosed3新单通知NewQuestion4用户消息数据SocketIOMessage
    public void onEventMainThread(QuestionEvaluated event) {
        if(StorageUtils.getSwitchStatus(this, "message_notify")) {
            // With the app visible, no notification is posted, because its screens handle the same
            // events themselves.
            if (!Utils.isAppOnForeground(PushService.this)) {
                LogUtils.logd("收到评价消息", "收到评价消息----Main");
                String notificationText = "您有一条新评价，请查看";
                NotifyUtils.notifyNewMessage(getApplicationContext(),"一只—用对的方式去爱它", event.getQid(), notificationText);
            }
        }
    }
    public void onEventMainThread(QuestionClosed event) {
        if(StorageUtils.getSwitchStatus(this, "message_notify")) {
            if (!Utils.isAppOnForeground(PushService.this)) {
                LogUtils.logd("收到关闭消息", "收到关闭消息----Main");
                String notificationText = "您有一个问题已被关闭，请查看";
                NotifyUtils.notifyNewMessage(getApplicationContext(), "一只—用对的方式去爱它", event.getQid(), notificationText);
            }
        }
    }
    public void onEventMainThread(NewQuestion event) {
        if(StorageUtils.getSwitchStatus(this, "message_notify")) {
            if (!Utils.isAppOnForeground(PushService.this)) {
                LogUtils.logd("收到新单消息", "收到新单消息----Main");
                String notificationText = "首页有新单，请查看";
                // A new order has no question id, so the empty qid makes the notification open
                // HomeActivity.
                NotifyUtils.notifyNewMessage(getApplicationContext(),"一只—用对的方式去爱它", "", notificationText);
            }
        }
    }
    public void onEventMainThread(SocketIOMessage event) {
        if(StorageUtils.getSwitchStatus(this, "message_notify")) {
            if (!Utils.isAppOnForeground(PushService.this)) {
                LogUtils.logd("收到问诊消息", "收到问诊消息----Main");
                // optString yields an empty string when "qid" is absent, so that notification
                // opens the home screen instead of a chat.
                String qid=event.getResponse().optString("qid");
                String notificationText = "您有一条待处理问题，请查看。";
                NotifyUtils.notifyNewMessage(getApplicationContext(),"一只—用对的方式去爱它",qid, notificationText);
            }
        }
    }
}
