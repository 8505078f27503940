package com.app.more;

import pojo.jopo.AdsListener;

/**
 * Ad listener whose callbacks all ignore their events.
 */
final class Constant$1 implements AdsListener {
    public void onLoaded(String adName) {}

    public void onDismissed(String adName) {}

    public void onError(String adName, String error) {}
}
