package com.lanleno.salati.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanleno.salati.R;

/**
 * Helpers shared by the screens: the progress dialog, the message of a failed request and the
 * Hijri month and Arabic digits of the dates.
 */
public class Functions {
    private ProgressDialog pDialog;

    public void showPDIALOG(Context context, String message, boolean cancelable) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(message);
        pDialog.setCancelable(cancelable);
        pDialog.show();
    }

    public void hidePDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public String getErrorRequest(VolleyError error, Context context) {
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            return context.getString(R.string.message_error_connexion);
        } else if (error instanceof ServerError) {
            return context.getString(R.string.message_error_server);
        }
        return context.getString(R.string.message_error_http);
    }

    /**
     * The name of Hijri month 1 (Muharram) to 12 from the array of the twelve names.
     */
    public String getMonthHijri(String[] months, int month) {
        return months[month - 1];
    }

    /**
     * The text with the digits 0-9 written as Arabic-Indic digits.
     */
    public String getArabicNumber(String text) {
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.setCharAt(i, (char) ('\u0660' + c - '0'));
            }
        }
        return builder.toString();
    }
}
