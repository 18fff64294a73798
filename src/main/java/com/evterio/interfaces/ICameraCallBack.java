/*
 * Callbacks that mark the start and the end of taking a photo.
 */
package com.evterio.interfaces;

public interface ICameraCallBack {

    void startPhotoTaken();

    void endPhotoTaken();

}
