/*
 * Carries a start and a current pager position as a plain value; the fields are public, so they
 * can change after construction.
 */
package com.calsalia.app.maia.image.preview.entity;

public class IMGLocationEvent {
    public int mStartPosition;
    public int mCurrentPosition;

    public IMGLocationEvent(int startPosition, int currentPosition) {
        mStartPosition = startPosition;
        mCurrentPosition = currentPosition;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }
}
