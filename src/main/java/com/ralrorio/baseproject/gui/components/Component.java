/*
 * Wraps one Android View and lets callers read or write a few of its properties by dotted key,
 * where only the first segment picks the property. get hands a value to the listener together with
 * the caller's id. set applies a value and catches any failure, so an unknown key or a bad value
 * leaves the view unchanged.
 */
package com.ralrorio.baseproject.gui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.util.ImageUtil;
import com.ralrorio.baseproject.util.Util;
import com.garnoto.interpretar.biblia.CustomApplication;
import com.garnoto.interpretar.biblia.R;

import java.io.File;

public class Component {
    View view;

    public Component(View view){
        this.view = view;
    }

    /**
     * Only the two branches that call the listener return true; every other path returns false,
     * including an unknown key, a null view or a failed screenshot.
     */
    public boolean get(String key, final PropertyManager.PropertyListener listener, final String id){
        boolean found = false;
        String[] path = key.split("\\.");

        switch (path[0]){
            case "visible":
                if(view!=null){
                    listener.onPropertyReady(id, view.getVisibility()==View.VISIBLE);
                    return true;
                }
                break;
            case "shot":
                if(view!=null) {
                    try{
                        String ext = ".png";
                        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                        if(path.length>1 && path[1].equals("jpg")){
                            ext = ".jpg";
                            compressFormat = Bitmap.CompressFormat.JPEG;
                        }
                        // path[0] is always "shot" here, so the file is temp/shot.png or
                        // temp/shot.jpg under the app's local path, and each shot replaces the
                        // previous one.
                        File tmp = new File(CustomApplication.instance.localPath + "/temp/" + path[0] + ext);
                        ImageUtil.saveViewShotToFile(view, compressFormat, 100, tmp);
                        listener.onPropertyReady(id, Uri.fromFile(tmp));
                        return true;
                    }catch (Exception err){
                        err.printStackTrace();
                    }
                }
                break;
        }

        return found;
    }

    public void set(String key, Object vl, Context context){

        try {
            // A null value reaches the switch as null; for backgroundColor the startsWith call
            // then throws, and the catch below absorbs it.
            String value = vl==null?null:vl.toString();
            String[] path = key.split("\\.");

            switch (path[0]){
                case "backgroundColor":
                    if(value.startsWith("@color")&&view!=null){
                        int colorId = Util.getResId(value.substring(7), R.color.class);
                        view.setBackgroundColor(context.getResources().getColor(colorId));
                    }
                    break;
                case "alpha":
                    if(view!=null) {
                        view.setAlpha(Float.parseFloat(value));
                    }
                    break;
                case "visible":
                    if(view!=null){
                        // Only a real Boolean true shows the view; the string "true", null or any
                        // other object hides it with GONE, which also takes it out of the layout.
                        if(vl instanceof Boolean && (boolean)vl)
                            view.setVisibility(View.VISIBLE);
                        else
                            view.setVisibility(View.GONE);
                    }
                    break;
            }

        }catch (Exception err){
            err.printStackTrace();
        }
    }
}
