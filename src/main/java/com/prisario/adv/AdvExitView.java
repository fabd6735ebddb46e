/*
 * Inflates the exit layout into this LinearLayout and fills its title, message, two buttons and ad
 * area by view ID. Each setter sets the content and makes its view visible, so parts that are
 * never set keep the visibility the layout gives them.
 */
package com.prisario.adv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdvExitView extends LinearLayout {

    public AdvExitView(Context context) {
        super(context);
        inflate(context, R.layout.adv_show_exit, this);
    }

    public void setPositiveButton(int resId, OnClickListener onClickListener) {
        Button button = (Button) findViewById(R.id.positiveButton);
        button.setOnClickListener(onClickListener);
        button.setText(resId);
        button.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(int resId, OnClickListener onClickListener) {
        Button button = (Button) findViewById(R.id.negativeButton);
        button.setOnClickListener(onClickListener);
        button.setText(resId);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the wrapper around the ad container. setAdView makes this wrapper visible before
     * adding the view.
     */
    public LinearLayout getAdvParent() {
        return (LinearLayout) findViewById(R.id.adbanner_exit);
    }

    /**
     * A null view leaves the ad area untouched. Otherwise the view is first detached from any
     * current parent, because Android lets a view have only one parent and addView would throw.
     */
    public void setAdView(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        LinearLayout parent = getAdvParent();
        parent.setVisibility(View.VISIBLE);
        ((LinearLayout) parent.findViewById(R.id.adv_container_layout_1)).addView(view);
    }

    public void setMessage(int resId) {
        TextView textView = (TextView) findViewById(R.id.dialogmessage);
        textView.setText(resId);
        textView.setVisibility(VISIBLE);
    }

    public void setTitle(int textId) {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(textId);
    }
}
