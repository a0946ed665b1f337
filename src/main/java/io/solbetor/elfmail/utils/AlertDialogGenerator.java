/*
 * Shows a custom view inside an AlertDialog and exposes the view's yes events as an Observable. An
 * internal subscription closes the dialog on the first dismiss, no or yes event, and closing the
 * dialog by any route ends that subscription.
 */
package io.solbetor.elfmail.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import io.solbetor.common.rx.subscriptions.SimpleSubscriber;
import io.solbetor.common.rx.subscriptions.SubscriptionUtils;

import rx.Observable;
import rx.Subscription;

public final class AlertDialogGenerator {

    private AlertDialogGenerator() {
        throw new AssertionError("Initializing utility class.");
    }

    @NonNull
    public static <T extends View & Alert> Observable<Object> show(@NonNull Context context, T view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        final AlertDialog dialog = builder.show();
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the custom view's own background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        Alert customView = view;
        // With share, the internal subscription and the caller's subscription use one upstream
        // subscription to the yes stream instead of each subscribing separately.
        final Observable<Object> yes = customView.getYes().share();
        final Subscription subscription = Observable
                .merge(customView.getDismiss(), customView.getNo(), yes)
                .subscribe(new SimpleSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        dialog.dismiss();
                        unsubscribe();
                    }
                });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Covers dismissals that the view's streams do not report, such as a back press.
                SubscriptionUtils.unsubscribe(subscription);
            }
        });

        return yes;
    }
}
