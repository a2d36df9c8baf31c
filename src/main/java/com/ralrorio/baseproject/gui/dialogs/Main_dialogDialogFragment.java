/*
 * A fixed dialog that shows one web component plus positive and negative buttons, each reporting a
 * named Event to the registered listener. customizeView configures the WebView: its source string
 * is resolved through PropertyManager, then loaded as a remote page, a bundled asset or inline
 * HTML. The chosen URL, base path and host are recorded per component id in three maps.
 * getElementProperty reads back the current url from these maps, in-page navigation uses them to
 * make local URLs relative, and isFunctionCallAllowed uses them to decide whether a page may
 * trigger app functions through prefixed links.
 */
package com.ralrorio.baseproject.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.util.Util;
import com.garnoto.interpretar.biblia.CustomApplication;
import com.garnoto.interpretar.biblia.R;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;

public class Main_dialogDialogFragment extends BaseDialogFragment {
    public Main_dialogDialogFragment() {
        instance = this;
    }

    View element;
    /**
     * Base URL, per component id, that file: navigation URLs are made relative to; it is set only
     * for asset and .html sources.
     */
    HashMap<String, String> relativeURL = new HashMap<>();
    /**
     * Last known URL per component id, as first loaded or as later navigated to; it is read back
     * through the component's url property.
     */
    HashMap<String, String> componentsURL = new HashMap<>();
    /**
     * Host of the current http(s) source per component id; it is absent for asset, html-file and
     * inline sources, which changes what isFunctionCallAllowed accepts.
     */
    HashMap<String, String> componentsHost = new HashMap<>();

    	
	public static Main_dialogDialogFragment newInstance() {
        Main_dialogDialogFragment fragment = new Main_dialogDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.instance = fragment;
        return fragment;
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_main_dialog, null);
        builder.setView(dialogView);

        // Runs while the dialog is being built, right after dialogView exists, since it looks up
        // the WebView there.
        customizeView();


		
		builder.setTitle(getContext().getResources().getString(Util.getResId("main_dialog__title",R.string.class)));

        builder.setPositiveButton(Util.getResId("main_dialog__pos_label", R.string.class),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The buttons do nothing without a listener; their events are looked up by name
                // only when clicked.
                if (listener != null) {
                    listener.onEvent(Event.getEvent("main_dialog__positive", getContext()));
                }
            }
        });
        
        builder.setNegativeButton(Util.getResId("main_dialog__neg_label", R.string.class),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(listener!=null){
                    listener.onEvent(Event.getEvent("main_dialog__negative", getContext()));
                }
            }
        });
		
		
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    protected void customizeView() {
        // No ready, error or location-change events are passed, so links inside the page are
        // navigated by the WebView itself and fire no events.
        prepareWebView("component1620234690152", dialogView.findViewById(R.id.component1620234690152), null, "https://terms.example/reader.php?lang=en", false,  null, null, null);
    
        loadFromSource(dialogView);
        
        
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean getElementProperty(String key, PropertyManager.PropertyListener listener, final String id){
        // Accepts keys with or without the @element. prefix; a null key still calls the listener,
        // with null, before returning false.
        key = key==null?null:key.replace("@element.","");
        if(key == null){
            listener.onPropertyReady(id, null);
            return false;
        }

        switch (key){
			case "component1620234690152.url":
				listener.onPropertyReady(id, componentsURL.get("component1620234690152"));
				return true;
        }

        return super.getElementProperty(key, listener, id);
    }



    @Override
    public void setElementProperty(String key, Object vl) {
        // Non-string values, null included, skip this class and go straight to the base handling.
        if(!(vl instanceof String)){
            super.setElementProperty(key, vl);
            return;
        }
        String value = vl==null?null:vl.toString();

        switch (key){
        }

        super.setElementProperty(key, value);
    }
	
	private void prepareWebView(final String id, final WebView web, String rootDir, String url, boolean support_zoom, final Event whenItsReady, final Event whenError, final Event whenLocationChanged){
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setDomStorageEnabled(true);

        // Receives the resolved source and chooses how to load it: http URLs load directly and
        // record their host; @assets/ paths load from the APK asset folder; names ending in .html
        // load from the cdz/web folder under rootDir; anything else is treated as an HTML string.
        PropertyManager.PropertyListener listener = new PropertyManager.PropertyListener() {
            @Override
            public void onPropertyReady(String key, Object vl) {
                String url = vl==null?null:vl.toString();
                // Clearing the host first keeps a host from an earlier http load from carrying
                // over to an asset, file or inline page.
                componentsHost.remove(id);
                if (url == null) {
                    web.loadUrl("about:blank");
                }else {
                    if (url.startsWith("http")) {
                        web.loadUrl(url);
                        componentsURL.put(id, url);
                        String host = Uri.parse(url).getHost();
                        if (host != null) {
                            componentsHost.put(id, host);
                        }
                    } else if (url.startsWith("@assets")) {
                        // Drops the eight characters of "@assets/".
                        String path = url.substring(8);
                        web.loadUrl("file:///android_asset/" + path);
                        componentsURL.put(id, url.substring(8));
                        // Keeps the directory part up to the first slash found from index 8 of the
                        // asset path: "web/site/index.html" gives "web/site/", and a path with no
                        // slash there gives "", the asset root.
                        path = path.substring(0, path.indexOf('/', 8) + 1);
                        relativeURL.put(id, "file:///android_asset/" + path);
                    } else if (url.endsWith(".html")) {
                        web.loadUrl("file:///android_asset/cdz/web/" + rootDir + "/" + url);
                        componentsURL.put(id, url);
                        relativeURL.put(id, "file:///android_asset/cdz/web/" + rootDir + "/");
                    } else {
                        web.loadData(url, "text/html; charset=utf-8", "UTF-8");
                        componentsURL.put(id, url);
                    }
                }

                //add dynamic custom functions to the page and assign listeners
                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, final String url) {
                        if (whenItsReady != null) {
                            // Fires for every page that finishes loading, including later
                            // navigations, not only the first.
                            whenItsReady.execute(null);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);

                        // super reports a main-frame error through the callback below
                        if (whenError != null && !request.isForMainFrame()) {
                            whenError.execute(null);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);

                        if (whenError != null) {
                            whenError.execute(null);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                        // URLs that look like JSON are turned into an Event, and the final return
                        // true keeps the WebView from navigating to them.
                        if(url.startsWith("{") || url.startsWith("[")){
                            new Event(url, null, view.getContext());
                        }else if(url.startsWith("https://codoozer.functions/")){
                            // Returning false here lets the WebView load the URL itself instead of
                            // running it as a function call.
                            if(!isFunctionCallAllowed(id, view.getUrl())){
                                return false;
                            }
                            try{
                                // The part after the prefix is URL-decoded and must parse as a
                                // JSON array of actions; a malformed one is logged and nothing
                                // runs.
                                Event action = new Event(new JSONArray(URLDecoder.decode(url.substring("https://codoozer.functions/".length()))), null, web.getContext());
                                action.execute(null);
                            }catch (Exception err){
                                err.printStackTrace();
                            }
                            return false;
                        }else if(url.startsWith("external://")){
                            //Open external links on external browser
                            CustomApplication.instance.openBrowser(url.substring("external://".length()));
                        }else {
                            // Without a location-change event the WebView navigates normally. With
                            // one, the URL is recorded and loaded only after the event succeeds
                            // and does not ask to prevent navigation.
                            if(whenLocationChanged==null){
                                return false;
                            }
                            String addr = url.startsWith("file:")?url.substring(relativeURL.get(id).length()):url;
                            componentsURL.put(id, addr);
                            whenLocationChanged.execute(new Event.EventListener() {
                                @Override
                                public void onSuccess() {
                                    if (!whenLocationChanged.shouldPreventWebNavigation()) {
                                        web.loadUrl(url);
                                    }
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }

                        return true;
                    }
                });

            }
        };
        // Sources starting with @asset go through PropertyManager.getKey and others through
        // PropertyManager.get; either way the result reaches the listener above under the id
        // componentweb.
        if(url.startsWith("@asset")) {
            PropertyManager.getKey(url, web.getContext(), listener, "componentweb");
        }else{
            PropertyManager.get(url, web.getContext(), listener, "componentweb");
        }

        //Add the capability of zooming
        if(support_zoom) {
            web.getSettings().setBuiltInZoomControls(true);
            web.getSettings().setDisplayZoomControls(false);
        }
    }
	/**
	 * Lets pages loaded from bundled assets call app functions. about: and data: pages may do so
	 * only while no remote host is recorded for the component. Any other page must use http or
	 * https and have the recorded host, compared ignoring case, so the same host in different
	 * letter case passes while another host or scheme does not. A null page URL is refused.
	 */
	private boolean isFunctionCallAllowed(String id, String pageUrl){
        if (pageUrl == null) {
            return false;
        }
        if (pageUrl.startsWith("file:///android_asset/") || (componentsHost.get(id) == null && (pageUrl.startsWith("about:") || pageUrl.startsWith("data:")))) {
            return true;
        }
        Uri page = Uri.parse(pageUrl);
        String scheme = page.getScheme();
        String host = componentsHost.get(id);
        return host != null && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && host.equalsIgnoreCase(page.getHost());
    }
	private void loadFromSource(final View view){
		
	}
}
