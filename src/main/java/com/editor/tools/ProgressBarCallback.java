package com.editor.tools;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Hides a cell's progress bar once Picasso has set the thumbnail, or has given up on it.
 */
public class ProgressBarCallback implements Callback {
    private final View progressBar;

    public ProgressBarCallback(View progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception e) {
        progressBar.setVisibility(View.GONE);
    }
}
