/*
 * Receives IMGPreviewView's confirmed single taps with view-local x and y coordinates.
 */
package com.calsalia.app.maia.image.preview.view;

import android.view.View;

public interface IMGPreviewViewTapListener {

    void onViewTap(View view, float x, float y);
}
