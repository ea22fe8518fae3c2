/*
 * Image entry that keeps its own name and path in local fields, overriding ImageBean's accessors,
 * plus an index. PhotoAlbumAdapter gives any instance of this type view type 1 and draws it as the
 * add tile.
 */
package cn.wo.account.feedback;

import cn.wo.account.ysq.album.bean.ImageBean;

public class FeedbackImageBean extends ImageBean {
    private String imagePath;
    private String imageName;
    /**
     * Set and read only through setIndex and getIndex; nothing here derives it from position.
     */
    private int index;

    public void setIndex(int index){
        this.index = index;
    }

    @Override
    public String getImage_name() {
        return imageName;
    }

    @Override
    public String getImage_path() {
        return imagePath;
    }

    @Override
    public void setImage_name(String name) {
        this.imageName = name;
    }

    @Override
    public void setImage_path(String path) {
        this.imagePath = path;
    }
    public int getIndex(){
        return index;
    }
}
