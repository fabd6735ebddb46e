/*
 * Non-cancelable dialog that shows the cut's progress as a percentage in text and on a progress
 * bar. setProgress may be called from any thread, because it posts the update to the text view's
 * UI queue.
 */
package com.prisario.photoeditor.videoeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.photoeditor.R;

public class CutProgressDialog extends BaseCutDialog {
    private ProgressBar progressBar;
    private TextView messageText;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cut_progress, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        messageText = (TextView) view.findViewById(R.id.text);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Overrides the cancelable flag from the base onCreate, so back press cannot close the
        // dialog while the cut runs; it still closes through dismiss.
        getDialog().setCancelable(false);
    }

    public void setProgress(final int progress) {
        // Needs onCreateView to have run first, otherwise messageText is null.
        messageText.post(new Runnable() {
            @Override
            public void run() {
                messageText.setText(progress + "%");
                progressBar.setProgress(progress);
            }
        });
    }

    public static CutProgressDialog newInstance() {
        return new CutProgressDialog();
    }
}
