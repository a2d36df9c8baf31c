package com.ralrorio.baseproject.gui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.monetization.ads.BannerLayout;
import com.ralrorio.baseproject.gui.components.Component;
import com.ralrorio.baseproject.util.Util;
import com.garnoto.interpretar.biblia.CustomApplication;
import com.garnoto.interpretar.biblia.R;

/**
 * Shows a page from its layout "fragment_<page name>" and runs its "onloaded" event once the view
 * is there; its elements are set and read by view id through Component.
 */
public class BaseFragment extends Fragment implements Event.EventCaller {
    public Page page;
    private boolean loaded = false;

    public void setPage(Page page) {
        this.page = page;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name at runtime. A page with no "fragment_<name>" layout gets id
        // -1, and inflating it throws.
        return inflater.inflate(Util.getResId("fragment_" + page.getName(), R.layout.class), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the loaded check, so the banner is checked again each time the view is
        // rebuilt, as after refresh.
        checkFreebiesBannerVisibility();
        // The fragment outlives its view across refresh, so onloaded runs only for the first view.
        if (loaded) return;
        loaded = true;
        Event event = page.getEvent("onloaded", this, getContext());
        // No listener is given, so nothing waits on the chain's end.
        if (event != null) event.execute(null);
    }

    /**
     * True when the page handles back itself; a plain page leaves it to the page stack.
     */
    public boolean onBackPressed() {
        return false;
    }

    private Component getComponent(String key) {
        // Only the part before the first dot names the view. An unknown id gives -1 and no
        // component.
        int id = Util.getResId(key.split("\\.")[0], R.id.class);
        View view = id > 0 && getView() != null ? getView().findViewById(id) : null;
        return view == null ? null : new Component(view);
    }

    /**
     * The key is "<view id>.<property>".
     */
    @Override
    public void setElementProperty(String key, Object value) {
        Component component = getComponent(key);
        // With no dot, indexOf gives -1, so the whole key is used as the property.
        if (component != null) component.set(key.substring(key.indexOf('.') + 1), value, getContext());
    }

    public boolean getElementProperty(String key, PropertyManager.PropertyListener listener, String id) {
        Component component = getComponent(key);
        return component != null && component.get(key.substring(key.indexOf('.') + 1), listener, id);
    }

    /**
     * Builds the page's view again.
     */
    public void refresh(String policy) {
        if (!isAdded()) return;
        // Two commits, detach then attach, drop and rebuild the view but keep the fragment.
        // Allowing state loss lets this run after the state has been saved.
        getParentFragmentManager().beginTransaction().detach(this).commitAllowingStateLoss();
        getParentFragmentManager().beginTransaction().attach(this).commitAllowingStateLoss();
    }

    public void onConfigurationChanged() {
        refresh(null);
    }

    /**
     * Shows the page's banner, and loads it, while the remote config asks for ads; the answer may
     * come on another thread.
     */
    public void checkFreebiesBannerVisibility() {
        // Posted to the main looper, since the views may only be touched there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerLayout banner = getView() == null ? null : (BannerLayout) getView().findViewById(R.id.banner);
                if (banner == null) return;
                if (!CustomApplication.instance.mustShowDoyoBanner) {
                    banner.setVisibility(View.GONE);
                } else if (banner.getVisibility() != View.VISIBLE) {
                    banner.setVisibility(View.VISIBLE);
                    // The banner's format comes from its view tag.
                    banner.setFormat((String) banner.getTag());
                    banner.load("banner");
                }
            }
        });
    }
}
