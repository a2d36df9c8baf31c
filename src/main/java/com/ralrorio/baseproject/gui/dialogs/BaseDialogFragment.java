/*
 * Base for dialogs driven by a JSON function description. setFunction stores the description and
 * resolves its page, and onCreateDialog later reads it to build the title, an inflated page layout
 * and up to three buttons. Each button fires the Event stored in Config under the function's
 * object key. Subclasses hook in through customizeView, which runs right after the page view is
 * inflated, and through setElementProperty and getElementProperty, which address child views of
 * dialogView by resource name. The page's onloaded event fires when the dialog is shown.
 * setFunction must be called before the dialog is created, because every lookup reads function.
 */
package com.ralrorio.baseproject.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.util.Util;
import com.garnoto.interpretar.biblia.R;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

public class BaseDialogFragment extends DialogFragment implements Event.EventCaller, View.OnClickListener {
    /**
     * These constants index into events, so setEvent accepts only 0 or 1; a larger id throws from
     * the two-slot array.
     */
    public static final byte OK = 0;
    public static final byte CANCEL = 1;


    Object[] events = new Object[2];
    DialogListener listener;
    String title;
    String text;
    int positiveLabelID = -1;
    int negativeLabelID = -1;

    private JSONObject function;
    public boolean isActive = false;

    View dialogView;

    protected Page page;

    /**
     * Dims a touched view to a quarter of its opacity while pressed and restores it on release or
     * cancel; returning false lets the click listener still receive the tap.
     */
    public static View.OnTouchListener touchListener = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(.25f);
                break;
        }
        return false;
    };

    /**
     * Passed to each Event as its EventCaller from inside anonymous listeners, where this would
     * refer to the listener object rather than the dialog.
     */
    BaseDialogFragment instance = this;


    public void setListener(DialogListener listener){
        this.listener = listener;
    }

    /**
     * A missing or unresolvable "page" entry is only logged; function is kept either way, so
     * onCreateDialog can still build the title and buttons.
     */
    public void setFunction(JSONObject function, Context context){
        this.function = function;
        try {
            page = Page.getPage(function.getString("page"), context);
        }catch (Exception err){
            err.printStackTrace();
        }
    }


    public void setPositiveButton(int labelId){
        positiveLabelID = labelId;
    }

    public void setNegativeButton(int labelId){
        negativeLabelID = labelId;
    }

    public void setEvent(int id, Object event){
        events[id] = event;
    }

    public void setTitle(String text){
        this.title = text;
    }

    public void setText(String text){
        this.text = text;
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        try {
            // Resource names derive from the key with dots turned into double underscores, so key
            // "menu.help" gives the title string menu__help__modal__title. A missing object_key
            // throws here and skips the whole block, leaving an empty dialog.
            String key = function.getString("object_key");
            if(function.has("title")) {
                builder.setTitle(Util.getResId(key.replace(".", "__")+"__modal__title",R.string.class));
            }

            //Add the page to the dialog
            if(function.has("page")){
                // The layout is looked up as fragment_ plus the page name. dialogView must be set
                // before customizeView runs, because subclasses search it for their views.
                Page page = Page.getPage(function.getString("page"), getContext());
                dialogView = getActivity().getLayoutInflater().inflate(
                        Util.getResId("fragment_"+page.getName(), R.layout.class), null);
                builder.setView(dialogView);
                customizeView();
            }

            //Show the buttons as defined in the config or not
            if(function.has("buttons")){
                JSONObject buttons = function.getJSONObject("buttons");
                if(buttons.has("ok")){
                    builder.setPositiveButton(Util.getResId(key.replace(".","__")+"__modal__button__ok__label", R.string.class), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The Config path uses the raw dotted key, unlike the resource names
                            // above, for example menu.help.buttons.ok.onclick.
                            new Event(Config.getString(key + ".buttons.ok.onclick"), instance, getContext()).execute(null);
                        }
                    });
                }
                if(buttons.has("cancel")){
                    builder.setNegativeButton(Util.getResId(key.replace(".","__")+"__modal__button__cancel__label",R.string.class), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new Event(Config.getString(key + ".buttons.cancel.onclick"), instance, getContext()).execute(null);
                        }
                    });
                }
                if(buttons.has("neutral")){
                    builder.setNeutralButton(Util.getResId(key.replace(".","__")+"__modal__button__neutral__label",R.string.class), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new Event(Config.getString(key + ".buttons.neutral.onclick"), instance, getContext()).execute(null);
                        }
                    });
                }
            }


        }catch (Exception err){
            err.printStackTrace();
        }

        //prepare the dialog
        final AlertDialog dialog = builder.create();
        // The onloaded event runs when the dialog is shown rather than while it is built, after
        // customizeView has already shaped dialogView.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    if(function.has("page")){
                        Page.getPage(function.getString("page"), getContext()).getEvent("onloaded",instance, getContext()).execute(null);
                    }
                }catch (Exception err){
                    err.printStackTrace();
                }
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View view) {

    }

    protected void customizeView(){

    }

    /**
     * Sends the view's clicks to onClick, which subclasses override, and gives it the pressed
     * dimming of touchListener.
     */
    protected void setAsButton(View view){
        view.setClickable(true);
        view.setOnTouchListener(touchListener);
        view.setOnClickListener(this);
    }

    @Override
    public void setElementProperty(String key, Object vl){
        try {
            String value = vl==null?null:vl.toString();
            String[] path = key.split("\\.");

            int id = Util.getResId(path[0], R.id.class);
            if(id > 0) {
                View view = dialogView.findViewById(id);
                if(view != null){
                    if(path[1].equals("alpha")){
                        view.setAlpha(Float.parseFloat(value));
                    }else if(path[1].equals("font")){
                        // Strips the six-character "@font." prefix when present and resolves the
                        // rest through PropertyManager, whose result names a font resource.
                        value = (String) PropertyManager.get(value.startsWith("@font")?value.substring(6):value);
                        int fontId = Util.getResId(value, R.font.class);
                        Typeface font = ResourcesCompat.getFont(getContext(), fontId);
                        if(view instanceof TextView) {
                            ((TextView) view).setTypeface(font);
                        }else if(view instanceof TextInputEditText){
                            ((TextInputEditText) view).setTypeface(font);
                        }
                    }else if(path[1].equals("font_size")){
                        // The value is itself a property name, resolved through PropertyManager
                        // before parsing; a view that is not a TextView throws a cast error that
                        // the catch absorbs.
                        float size = Float.parseFloat(PropertyManager.get(value).toString());
                        ((TextView) view).setTextSize(size);
                    }else if(path[1].equals("value")){
                        // Switches take a boolean string and SeekBars an integer string; other
                        // view types ignore the value.
                        if(view instanceof Switch) {
                            ((Switch) view).setChecked(Boolean.parseBoolean(value));
                        }else if(view instanceof SeekBar){
                            ((SeekBar)view).setProgress(Integer.parseInt(value));
                        }
                    }else if(path[1].equals("backgroundColor")){
                        if(value.startsWith("@color")) {
                            // substring(7) drops "@color" and the one separator after it, leaving
                            // the color resource name; values without the prefix are ignored.
                            int colorId = Util.getResId(value.substring(7), R.color.class);
                            view.setBackgroundColor(getResources().getColor(colorId));
                        }
                    }else if(path[1].equals("color")){
                        if(value.startsWith("@color")) {
                            int colorId = Util.getResId(value.substring(7), R.color.class);
                            if(view instanceof TextView) {
                                ((TextView) view).setTextColor(getResources().getColor(colorId));
                            }
                        }
                    }
                }
            }
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    /**
     * By default this reports nothing and returns false; subclasses answer their own keys and fall
     * back to this.
     */
    public boolean getElementProperty(String key, PropertyManager.PropertyListener listener, String id){
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isActive = false;
    }

}
