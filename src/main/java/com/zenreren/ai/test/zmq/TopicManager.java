/*
 * IntentService that subscribes to a ZeroMQ topic at an address given in the intent and, on its
 * single worker thread, turns each message into EventBus posts for UI screens. The boolean "IsStu"
 * extra selects student or teacher routing. onStartCommand runs on the main thread before each
 * intent is queued and sets mIsAlive, which onHandleIntent and its receive loop read. The context
 * is created lazily and reused across intents until a stop intent ends it. The socket is closed
 * and cleared at the end of every onHandleIntent. Intents are handled one at a time, so a later
 * subscribe intent waits until the current loop ends.
 */
package com.zenreren.ai.test.zmq;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zenreren.ai.test.base.base.EventBus;

import org.zeromq.ZMQ;

public class TopicManager extends IntentService {
    private static final String TAG = TopicManager.class.getName();
    private ZMQ.Context mContext;
    private ZMQ.Socket mSubscriber;
    /**
     * Set by onStartCommand on the main thread and read on the worker thread; false means the
     * service has been told to stop.
     */
    private boolean mIsAlive;
    private boolean mIsStu;

    public TopicManager() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(0, new Notification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A "Flag" extra other than 0 stops the service. The context is ended on a separate thread
        // because onHandleIntent may still be blocked in recv on the worker thread: ending it makes
        // that recv throw, and the worker then closes its own socket.
        mIsAlive = intent.getIntExtra("Flag", 0) == 0;
        if (!mIsAlive) {
            new Thread() {
                @Override
                public void run() {
                    if (mContext != null) {
                        try {
                            // term() blocks until the worker has closed the subscriber.
                            mContext.term();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mContext = null;
                    }
                }
            }.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A stop intent is also queued and reaches here; it returns without touching the context
        // or the socket.
        if (!mIsAlive) {
            return;
        }
        mIsStu = intent.getBooleanExtra("IsStu", false);
        String topic = intent.getStringExtra("Topic");
        String addr = intent.getStringExtra("Addr");
        // Without an address nothing is created, and the existing socket is left as it is.
        if (TextUtils.isEmpty(addr)) {
            return;
        }
        if (mContext == null) {
            mContext = ZMQ.context(1);
        }
        if (mSubscriber == null) {
            mSubscriber = mContext.socket(ZMQ.SUB);
        }
        // If subscribe or connect fails, the code skips the loop and goes straight to closing the
        // socket.
        if (mSubscriber.subscribe(topic)) {
            if (mSubscriber.connect(addr)) {
                try {
                    for (; mIsAlive; ) {
                        // recv blocks until a message arrives. When the stop thread ends the
                        // context, recv throws, and the catch below ends the loop.
                        byte[] bytes = mSubscriber.recv(0);
                        String str = new String(bytes);
                        Log.e(TAG, str);
                        if (mIsStu) {
                            // Student messages are expected as "<topic> <flag>,<arg>". For
                            // example, "t SeatOk,12" gives flag SeatOk and seat 12, which go to
                            // the appointment screens. Refresh only refreshes the result fragment,
                            // and other flags are ignored.
                            str = str.split(" ")[1];
                            String[] arr = str.split(",");
                            String flag = arr[0];
                            if (flag.equals("Refresh"))
                                EventBus.postUi("TARGET_Student_ResultFragment");
                            else if (flag.equals("SeatOk")) {
                                String seat = arr[1];
                                EventBus.postUi("TARGET_Student_AppointmentFragment");
                                EventBus.postUi("TARGET_Student_AppointmentSearchActivity", new EventBus.EventHandle(null, seat));
                                EventBus.postUi("TARGET_Student_AppointmentActivity", new EventBus.EventHandle("EVENT_seat_ok", seat));
                                EventBus.postUi("TARGET_Student_AppointmentHelperActivity", new EventBus.EventHandle(null, seat));
                                EventBus.postUi("TARGET_Student_AppointmentIntellectActivity");
                            }
                        } else {
                            // Teacher mode ignores the message body; any message refreshes these
                            // three screens.
                            EventBus.postUi("TARGET_Teacher_ScoreFragment");
                            EventBus.postUi("TARGET_Teacher_RoomTestingFragment");
                            EventBus.postUi("TARGET_Teacher_ResultActivity");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Closing here lets a pending context term finish. Clearing the field makes the next
        // intent create a new socket, and a new context too if the stop thread nulled it.
        mSubscriber.close();
        mSubscriber = null;
    }
}
