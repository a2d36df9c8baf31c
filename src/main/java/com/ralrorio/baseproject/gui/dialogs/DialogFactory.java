package com.ralrorio.baseproject.gui.dialogs;

import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.gui.activities.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "main_dialog" has its own fragment; any other name is a dialog object of the config's "dialogs".
 */
public class DialogFactory {

    public static BaseDialogFragment createDialog(String name, BaseActivity activity) throws JSONException {
        if (name.equals("main_dialog")) return Main_dialogDialogFragment.newInstance();

        String key = "dialogs." + name;
        Object function = Config.getObject(key);
        if (!(function instanceof JSONObject)) return null;
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setFunction(((JSONObject) function).put("object_key", key), activity);
        return dialog;
    }
}
