/*
 * Serializable record of one album image: an integer id, a name, a file path and a selection flag
 * that is false until setSelected changes it, each read and written through plain getters and
 * setters.
 */
package cn.wo.account.ysq.album.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    private int image_id; //图片的ID
    private String image_name; //图片的名字
    private String image_path; //图片的路径

    private boolean selected; //图片是否被选中

    public int getImage_id() { return image_id; }

    public String getImage_name() { return image_name; }

    public String getImage_path() { return image_path; }

    public boolean isSelected() { return selected; }

    public void setImage_id(int image_id) { this.image_id = image_id; }

    public void setImage_name(String image_name) { this.image_name = image_name; }

    public void setImage_path(String image_path) { this.image_path = image_path; }

    public void setSelected(boolean selected) { this.selected = selected; }

}
