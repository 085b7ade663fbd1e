/*
 * STAND-IN for Google Cloud Messaging's client (com.google.android.gms:play-services-gcm), which is
 * not available here. It has only the members the app calls (push/GCM.java,
 * push/GCMIntentService.java). register() hands out a stable id per app install (a random UUID kept
 * in the app's SharedPreferences) instead of asking Google; a push is delivered, as GCM does, by an
 * intent com.google.android.c2dm.intent.RECEIVE to the app's receiver, its data in the extras.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** Message type of a normal push. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /** Message type of a failed upstream send. */
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACAO_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFERENCIAS = "com.google.android.gms.gcm.stand_in";
    private static final String CHAVE_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** A client bound to this context (no instance is kept: a test host makes a new app per run). */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The registration id of this install: the same on every call until the app's data is cleared.
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        String id = prefs.getString(CHAVE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(CHAVE_ID, id).apply();
        }
        return id;
    }

    /**
     * The type of a received intent: its "message_type" extra, MESSAGE_TYPE_MESSAGE when it has
     * none, or null when it is not a com.google.android.c2dm.intent.RECEIVE intent.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACAO_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String tipo = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return tipo != null ? tipo : MESSAGE_TYPE_MESSAGE;
    }

}
