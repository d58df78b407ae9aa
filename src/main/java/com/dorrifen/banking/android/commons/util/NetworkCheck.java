/*
 * Answers questions about the device's connectivity from ConnectivityManager and shows a shared
 * "connection error" warning dialog. Every query fetches a fresh ConnectivityManager from the
 * given Context, so no state is held between calls. The dialog is built in one place and then
 * shown in one of two ways: through a plain FragmentActivity's support fragment manager, or
 * through BaseAppCompatActivity.showDialog with an optional listener.
 */
package com.dorrifen.banking.android.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

import com.dorrifen.banking.android.commons.R;
import com.dorrifen.banking.android.commons.base.BaseAppCompatActivity;

public class NetworkCheck
{
    /**
     * Shared by both display paths, so the error dialog is registered under the same tag whichever
     * overload shows it.
     */
    private static final String CONNECTION_ERROR_DIALOG_TAG = "connection-error";

    private static ConnectivityManager getConnectivityManager(Context context)
    {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isConnectedToNetwork(Context context)
    {
        ConnectivityManager cm = getConnectivityManager(context);
        // The active network is null when nothing is connected, so the null check comes before
        // isConnected().
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnectedToNetwork = (activeNetwork != null && activeNetwork.isConnected());
        return isConnectedToNetwork;
    }

    public static boolean isConnectedToWifi(Context context)
    {
        ConnectivityManager cm = getConnectivityManager(context);
        // getNetworkInfo gives null when the device has no network of that type, which counts as
        // not connected.
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (wifiNetwork != null && wifiNetwork.isConnected());
    }

    public static boolean isConnectedToMobile(Context context)
    {
        ConnectivityManager cm = getConnectivityManager(context);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (mobileNetwork != null && mobileNetwork.isConnected());
    }

    /**
     * The result is the platform's type name for the active network, passed through
     * StringUtil.toLowerCase. It is not a ConnectionType display name, so a cellular connection
     * need not read "cellular".
     */
    public static String getCurrentNetworkDescription(Context context)
    {
        // Defaults to offline as connectivity manager returns null when no
        // connection is available
        String currentNetworkName = ConnectionType.NONE.displayName;

        ConnectivityManager cm = getConnectivityManager(context);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
        {
            currentNetworkName = com.dorrifen.banking.commons.util.StringUtil.toLowerCase(activeNetwork.getTypeName());
        }

        return currentNetworkName;
    }

    /**
     * Both showNetworkErrorDialog paths build their dialog here, so the warning title and the
     * check-your-connection message stay the same across them.
     */
    private static Dialog.Builder createNetworkErrorDialog(final Context context)
    {
        Dialog.Builder dialogBuilder = new Dialog.Builder();
        dialogBuilder.title(Dialog.Type.WARNING, context.getString(R.string.connection_error));
        dialogBuilder.message(context.getString(R.string.check_your_connection));
        return dialogBuilder;
    }

    public static void showNetworkErrorDialog(final FragmentActivity activity)
    {
        Dialog.Builder dialogBuilder = createNetworkErrorDialog(activity);
        // This path shows the dialog directly and takes no listener.
        dialogBuilder.build().show(activity.getSupportFragmentManager(), CONNECTION_ERROR_DIALOG_TAG);

    }

    public static void showNetworkErrorDialog(final BaseAppCompatActivity activity)
    {
        showNetworkErrorDialog(activity, null);
    }

    public static void showNetworkErrorDialog(final BaseAppCompatActivity activity, Dialog.DialogListener dialogListener)
    {
        Dialog.Builder dialogBuilder = createNetworkErrorDialog(activity);

        // A listener is attached only when one is given, so the single-argument overload passes
        // null and gets none.
        if (dialogListener != null)
        {
            dialogBuilder.listener(dialogListener);
        }

        activity.showDialog(dialogBuilder, CONNECTION_ERROR_DIALOG_TAG);

    }

    public enum ConnectionType {
        // @formatter:off
        NONE("offline"),
        WIFI("wifi"),
        MOBILE("cellular");
        // @formatter:on

        public String displayName;

        ConnectionType(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * Wifi is checked last, so it overrides mobile when both report connected. A network that is
     * connected but is neither wifi nor mobile leaves the result at NONE, even though
     * isConnectedToNetwork is true.
     */
    public static ConnectionType getConnectionType(Context context) {

        ConnectionType connectionType = ConnectionType.NONE;

        // If is connected
        if (isConnectedToNetwork(context)) {

            //If is cellular network
            if (isConnectedToMobile(context))
                connectionType = ConnectionType.MOBILE;

            //If is wifi, wins over cellular
            if (isConnectedToWifi(context))
                connectionType = ConnectionType.WIFI;
        }

        return connectionType;
    }
}
