package org.welletra.DurbinStudent.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds one RequestQueue for the whole process, and every ApiClient request goes through it.
 */
public class VolleySingleton {

    private static VolleySingleton INSTANCE;//Singleton
    private static RequestQueue requestQueue;
    private static Context appContext;
    /**
     * appContext must be set before getRequestQueue runs, because that call reads it.
     */
    private VolleySingleton(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    //Creating only one volley instance in total application life
    //as soon as this method is first called, updating the one and only Instance of the class
    public static synchronized VolleySingleton getInstance(Context context){
        if (INSTANCE == null){
            INSTANCE = new VolleySingleton(context);
        }
        return INSTANCE;
    }

    //If a RequestQueue has already been instantiated, this method will return that
    //Using 'ApllicationContext', rather than 'Activity context' — so that requestQueue will be tied to the lifespan of our application instead of the lifespan of the Activity.
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps us from leaking the activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Volley runs the request on its own threads and delivers results to the main thread.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }


}
