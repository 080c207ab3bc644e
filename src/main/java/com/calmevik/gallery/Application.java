/*
 * Subclasses the platform Application, and its startup only calls the superclass's.
 */
package com.calmevik.gallery;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
