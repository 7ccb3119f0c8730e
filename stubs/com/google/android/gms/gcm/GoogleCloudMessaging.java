// Stand-in for Google Cloud Messaging's client class. The app only declares a field of it,
// so it is empty: no push service is contacted.
package com.google.android.gms.gcm;

/**
 * Has none of the library's methods, such as getInstance or register.
 */
public class GoogleCloudMessaging {
}
