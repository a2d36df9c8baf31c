/*
 * Base activity that shows one page at a time as a fragment and keeps a back stack of pages.
 * loadPage posts the fragment swap to the main thread and records kept pages through
 * updatePageStack; goBack pops that stack to reload the previous page. Property names starting
 * with @wrapper or @section act on the action bar or the screen orientation, while other names go
 * to the active dialog and the current fragment. The activity registers itself with the
 * application as the current activity when it starts or resumes.
 */
package com.ralrorio.baseproject.gui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.dialogs.BaseDialogFragment;
import com.ralrorio.baseproject.gui.dialogs.DialogFactory;
import com.ralrorio.baseproject.gui.dialogs.DialogListener;
import com.ralrorio.baseproject.gui.fragments.BaseFragment;
import com.ralrorio.baseproject.util.Util;
import com.garnoto.interpretar.biblia.CustomApplication;
import com.garnoto.interpretar.biblia.R;

import java.util.Vector;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements Event.EventCaller {

    BaseActivity instance;
    public BaseFragment currentFragment;
    BaseDialogFragment dialog;
    /**
     * Back history of pages, oldest first. updatePageStack keeps each page name in it at most
     * once.
     */
    Vector<Page> pageStack;
    /**
     * Set on the first onStart, so a page requested by the intent loads once and not again each
     * time the activity returns to the foreground.
     */
    boolean pageLoaded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        pageStack=new Vector<>();
    }

    @Override
    protected void onStart() {
        CustomApplication.instance.setCurrentActivity(this);
        super.onStart();
        if(!pageLoaded){
            if(getIntent().getBooleanExtra("loadPage",false))
                loadPage(null);
            pageLoaded=true;
        }
    }

    @Override
    protected void onResume() {
        CustomApplication.instance.setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The shared reference is cleared only while it still points here, so a newer activity
        // that has already taken over keeps it.
        if(CustomApplication.instance.currentActivity==this)
            CustomApplication.instance.currentActivity=null;
        super.onDestroy();
    }

    public void setCurrentFragment(BaseFragment fragment){
        this.currentFragment=fragment;
    }

    /**
     * Returns true when the back press was handled, first by the current fragment and otherwise by
     * reloading the previous page from the stack.
     */
    public boolean goBack(){
        if(currentFragment!=null){
            if(currentFragment.onBackPressed())
                return true;
        }
        if(pageStack!=null){
            int size=pageStack.size();
            if(size>0){
                //Si los dos últimos apuntan a la misma pagina, se resta uno
                if(  pageStack.get(size-1)== currentFragment.page ){
                    // size-- keeps the local count in step with the removal. Example: with stack
                    // [home, list] while list is showing, list is dropped, home is popped and
                    // loaded, and loadPage later adds home back if it is kept in history.
                    pageStack.remove( (size--) -1);
                }
                if(size>0){
                    Page page=pageStack.get(size-1);
                    pageStack.remove( (size--) -1);
                    loadPage(page);
                    return true;
                }
            }
            else pageStack.clear();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if(goBack())
            return;
        super.onBackPressed();
    }

    public void loadPage(Page requestedPage){
        // The swap runs as a task posted to the main looper, so loadPage returns before the
        // fragment changes. Errors inside the task are printed, not thrown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Page page=requestedPage;
                    // A null request takes the application's nextPage, and the task does nothing
                    // if that is null too.
                    if(page==null){
                        page=CustomApplication.instance.nextPage;
                        if(page==null) return;
                    }
                    // The title changes only when the page name differs, using the string resource
                    // named after the page plus "_title"; without a positive id the old title
                    // stays.
                    if(currentFragment==null || !currentFragment.page.getName().equals(page.getName())){
                        ActionBar actionBar=getSupportActionBar();
                        if(actionBar!=null){
                            int resId=Util.getResId(page.getName()+"_title", R.string.class);
                            if(resId>0) actionBar.setTitle(resId);
                        }
                    }
                    FragmentManager fManager = getSupportFragmentManager();
                    FragmentTransaction fTransaction = fManager.beginTransaction();
                    // The fragment is replaced even when the name is unchanged, so reloading the
                    // same page rebuilds it. commitAllowingStateLoss lets the swap go through
                    // after the activity state has been saved.
                    currentFragment= (BaseFragment) page.getFragment();
                    currentFragment.setPage(page);
                    fTransaction.replace(R.id.fragment_content, currentFragment).commitAllowingStateLoss();
                    if(page.keepInHistory())
                        updatePageStack(page);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * If the page name is already on the stack, that entry is replaced by the new page and every
     * entry above it is dropped; otherwise the page goes on top. Example: [home, list, detail]
     * plus a new list gives [home, list].
     */
    protected void updatePageStack(Page page){
        int len=pageStack.size();
        String pageName=page.getName();
        for(int i=0;i<len;i++){
            if(pageStack.get(i).getName().equals(pageName)){
                pageStack.set(i, page);
                // Each removal at index i shifts the next entry down, so the loop removes at the
                // same index. For len 3 and a match at index 1, i becomes 2 and one removal
                // follows.
                i++;
                // drop every page above the matching one
                for(int j=i;j<len;j++)
                    pageStack.remove(i);
                return;
            }
        }
        pageStack.add(page);
    }

    public int getStackSize(){
        if(pageStack!=null) return pageStack.size();
        return 0;
    }

    public void showModal(JSONObject args,Event.EventCaller caller){
        try{
            if(args.optString("dialog")==null)
                return;
            // The new dialog receives property calls while isActive is set. Its events run as new
            // Events, with this activity passed as both of their last two arguments.
            dialog=DialogFactory.createDialog(args.optString("dialog"),this);
            if(dialog!=null){
                dialog.isActive=true;
                final FragmentManager fManager=getSupportFragmentManager();
                dialog.setListener(new DialogListener() {
                    @Override
                    public void onEvent(Object object) {
                        new Event(object,instance,instance).execute(null);
                    }
                });
                dialog.show(fManager,"fragment_dialog"+System.currentTimeMillis());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void setElementProperty(String property, Object value) {
        if(property==null) return;
        // Names are dot separated, such as @wrapper.toolbar.title or @wrapper.orientation, and a
        // name with fewer than two parts is ignored.
        String[] refs=property.split("\\.");
        if(refs==null || refs.length<2) return;
        try{
            if( refs[0].equals("@wrapper") || refs[0].equals("@section")  ){
                switch (refs[1]) {
                    case "actionbar":
                    case "toolbar":
                        if(refs[2].equals("title")){
                            ActionBar actionBar=getSupportActionBar();
                            if(actionBar!=null){
                                actionBar.setTitle((String)value);
                            }
                        }
                        break;
                    case "orientation":
                        // Any value other than "landscape" gives portrait. A value that isn't a
                        // String throws ClassCastException, which the catch prints.
                        if(((String)value).equals("landscape"))
                            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                        else
                            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  );
                        break;
                }
            }else{
                // Cutting the first nine characters removes exactly a prefix like "@element.". The
                // rest goes to the active dialog and also to the current fragment, so
                // @element.title reaches both as title.
                if(dialog!=null && dialog.isActive ) dialog.setElementProperty(property.substring(9),value);
                if(currentFragment!=null) currentFragment.setElementProperty(property.substring(9),value);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void getElementProperty(String property, PropertyManager.PropertyListener listener,String eventName) {
        // A null property is answered at once with null. A name with fewer than two parts returns
        // without calling the listener.
        if(property==null){
            listener.onPropertyReady(eventName, null);
            return;
        }
        String[] refs=property.split("\\.");
        if(refs==null || refs.length<2) return;
        try{
            if( refs[0].equals("@wrapper") ){
                switch (refs[1]) {
                    case "orientation":
                        int orientation=getResources().getConfiguration().orientation;
                        switch (orientation){
                            default:
                                listener.onPropertyReady(eventName, "landscape");
                                break;
                            case Configuration.ORIENTATION_PORTRAIT:
                                listener.onPropertyReady(eventName, "portrait");
                                break;
                        }
                        return;
                }
            }else if( refs[0].equals("@element") ){
                // The active dialog is asked first, and the current fragment only when the dialog
                // returns false. A true result returns here and leaves the answer to that handler.
                if(

                        (dialog!=null && dialog.isActive && dialog.getElementProperty(property.substring(9), listener, eventName))
                        ||
                        (currentFragment!=null && currentFragment.getElementProperty(property.substring(9), listener, eventName))

                )
                    return;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Reached for unmatched names, unhandled elements and caught errors, so the listener still
        // gets an answer, which is null.
        listener.onPropertyReady(eventName, null);
    }

    public Page getPage(){
        if(currentFragment!=null)
            return currentFragment.page;
        return null;
    }

    private void refreshFragment(){
        if(currentFragment!=null)
            currentFragment.refresh(null);
    }

    /**
     * Runs the current page's onloaded event first and refreshes the fragment when that event
     * ends, whether it succeeded or failed. If the page has no such event, the fragment is
     * refreshed at once.
     */
    public void refresh(String policy){
        if(currentFragment!=null){
            Event event=currentFragment.page.getEvent("onloaded", currentFragment, this);
            if(event!=null){
                event.execute(new Event.EventListener() {
                    @Override
                    public void onSuccess() {
                        refreshFragment();
                    }

                    @Override
                    public void onFailed() {
                        refreshFragment();
                    }
                });
            }else refreshFragment();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(currentFragment!=null)
            currentFragment.onConfigurationChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CustomApplication.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void checkFreebiesBannerVisibility(){
        if(currentFragment!=null)
            currentFragment.checkFreebiesBannerVisibility();
    }
}
