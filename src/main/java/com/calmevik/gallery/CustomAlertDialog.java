/*
 * Builds and shows a modal AlertDialog from plain strings and routes each button press back to a
 * listener. The constructor takes the listener from the context itself, so that context must be an
 * Activity that also implements AlertDialogListener. showAlertDialog adds only the buttons whose
 * labels are non-empty. Each click passes the caller's from tag to the matching callback and then
 * dismisses the dialog held in the alertDialog field.
 */
package com.calmevik.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class CustomAlertDialog {

    public Activity current_activity;
    public AlertDialog alertDialog=null;

    //Interface
    public interface AlertDialogListener {
        void onPositiveClick(int from);
        void onNegativeClick(int from);
        void onNeutralClick(int from);
    }

    //callback
    public AlertDialogListener callBack;


    public CustomAlertDialog(Context context) {
        // This cast throws ClassCastException unless the context is an Activity, and the cast on
        // the next line needs that same object to implement AlertDialogListener.
        this.current_activity = (Activity) context;

        this.callBack = (AlertDialogListener)context;
    }

    /**
     * from is handed back unchanged to whichever callback fires, so one listener can tell several
     * dialogs apart; check_dis decides whether the dialog can be cancelled without pressing a
     * button.
     */
    public void showAlertDialog(String title, String content,
                                String yes, String no, final String nu, final int from,boolean check_dis)
    {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(current_activity);

        if (!TextUtils.isEmpty(title))
            alertDialogBuilder.setTitle(title);

        if (!TextUtils.isEmpty(content))
            alertDialogBuilder.setMessage(content);

        // TextUtils.isEmpty treats null and "" alike, so either one leaves this button out.
        if (!TextUtils.isEmpty(yes)) {
            alertDialogBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    callBack.onPositiveClick(from);
                    // Dismisses through the field, which always holds the dialog most recently
                    // created by this instance.
                    alertDialog.dismiss();
                }
            });
        }

        if (!TextUtils.isEmpty(nu)) {
            alertDialogBuilder.setNeutralButton(nu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    callBack.onNeutralClick(from);
                    alertDialog.dismiss();
                }
            });
        }

        if (!TextUtils.isEmpty(no)) {
            alertDialogBuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    callBack.onNegativeClick(from);
                    alertDialog.dismiss();
                }
            });
        }

        alertDialogBuilder.setCancelable(check_dis);
        alertDialog = alertDialogBuilder.create();

        // The animation style is set before show() so the window uses it when it first appears.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();
    }


    /**
     * Passing "" as the neutral label makes the isEmpty check skip that button, leaving at most
     * two buttons.
     */
    public void showAlertDialog(String title, String content,
                                String yes, String no,  final int from,boolean check_dis)
    {
        showAlertDialog(title, content, yes, no, "", from, check_dis);
    }

}
