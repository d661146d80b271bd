/*
 * Subscribes this app instance to Firebase Cloud Messaging topics, at present only ALL_TOPIC,
 * logging each successful subscription; any exception thrown while setting up the subscriptions is
 * caught and ignored.
 */
package es.sytenex.playradio.Firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class Topics {

    //TOPICS
    public static String ALL_TOPIC = "/topics/AndroidALCTV";

    public static void manageSubscription(Context context){
        try {
            // Collecting topics in a list lets more be added here; the loop below subscribes each
            // one separately.
            List<String> topics = new ArrayList<>();
            topics.add(ALL_TOPIC);

            // subscribeToTopic returns an asynchronous Task; only its success is logged, so a
            // failure that completes later is not reported by this method.
            for (String topic : topics) {
                //Subscribe all topic
                FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnSuccessListener(aVoid -> Log.i("SUBSCRIBE_TOPIC","Se ha suscrito al topic: "+topic));
            }
        }catch (Exception e){

        }

    }

}
