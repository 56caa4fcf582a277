/*
 * A ControllerBase with no behaviour: every lifecycle method is empty, and it reports itself done
 * and active but never ready. Its ad state and sizes are 1, except banner height, which is 0. It
 * hands out three blank views made in the constructor.
 */
package com.nordanix.android;

import android.view.View;

public class PlaceholderPanel extends ControllerBase {

    private View firstView = null;
    private View secondView = null;
    private View thirdView = null;

    /**
     * The views are built once against GameLet.instance, which must exist first. Each getter then
     * returns the same view on every call.
     */
    public PlaceholderPanel() {
        super();
        screenIndex = 0;
        firstView = new View(GameLet.instance);
        secondView = new View(GameLet.instance);
        thirdView = new View(GameLet.instance);
    }

    @Override
    public int getAdState(int key) {
        return 1;
    }

    @Override
    public void update() {
    }

    @Override
    public void render() {
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public int tick(int elapsed) {
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void start() {
    }

    @Override
    public View getBannerView() {
        return firstView;
    }

    @Override
    public View getFullscreenView() {
        return secondView;
    }

    @Override
    public View getInlineView() {
        return thirdView;
    }

    @Override
    public int getLargeAdWidth() {
        return 1;
    }

    @Override
    public int getLargeAdHeight() {
        return 1;
    }

    @Override
    public void clear() {
    }

    @Override
    public void pause() {
    }

    @Override
    public int getBannerWidth() {
        return 1;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getBannerHeight() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return false;
    }

}
