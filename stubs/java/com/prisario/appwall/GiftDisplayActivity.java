/*
 * Stand-in for the app wall library: the screen that shows a gift and the other gifts as plain
 * text. Its listener gets onOpened when it shows and onClosed when it closes; onFailed when there
 * is no gift to show.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.prisario.ads.core.AdListener;

import java.util.ArrayList;

public class GiftDisplayActivity extends Activity {
    private static AdListener pendingListener;
    private AdListener listener;

    public static void start(Context context, GiftEntity gift, ArrayList<GiftEntity> others, AdListener listener) {
        if (gift == null) {
            if (listener != null) {
                listener.onFailed("no gift");
            }
            return;
        }
        pendingListener = listener;
        Intent intent = new Intent(context, GiftDisplayActivity.class)
                .putExtra("gift", gift).putExtra("others", others);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        StringBuilder text = new StringBuilder(((GiftEntity) getIntent().getSerializableExtra("gift")).getTitle());
        ArrayList<?> others = (ArrayList<?>) getIntent().getSerializableExtra("others");
        if (others != null) {
            for (Object other : others) {
                text.append('\n').append(((GiftEntity) other).getTitle());
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
        if (listener != null) {
            listener.onOpened();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onClosed();
        }
    }
}
