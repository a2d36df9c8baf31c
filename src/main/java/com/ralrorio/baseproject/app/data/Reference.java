/*
 * Pairs a path string with an arbitrary item object, both fixed when the constructor runs.
 */
package com.ralrorio.baseproject.app.data;

public class Reference {
    String path;
    Object item;

    public Reference(String path,Object item){
        this.path=path;
        this.item=item;
    }

    public Object get(String property){
        if(item==null){

        }
        return null;
    }
}
