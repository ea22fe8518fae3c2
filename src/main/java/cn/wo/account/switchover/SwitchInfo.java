/*
 * Plain record of one saved account, with public fields and matching accessors. SwitchAdapter
 * reads it per row. A null phone hides the row's content, an 11-digit phone is masked, edit drives
 * the state icon, and the token, refresh token, nickname, head icon and uid are handed to the
 * click listener.
 */
package cn.wo.account.switchover;

public class SwitchInfo{
    public String phone;//手机账号
    public String uid;//用户统一标识
    public String refreshToken;
    public String token;
    public String headIcon;//头像
    public String nickName;//昵称
    /**
     * Read through isEdit(); SwitchAdapter shows the state icon when this is true, unless its edit
     * mode is on.
     */
    public boolean edit;
    public String statusText;
    /**
     * Plain int with no defined range here; it defaults to 0 until setStatus is called.
     */
    public int status;



    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
    public String getStatusText(){
        return statusText;

    }
    public int getStatus() {
        return status;
    }
    @Override
    public String toString() {
        // Lists every field, including edit, statusText and status, with a null String field
        // printed as null.
        return "SwitchInfo{" +
                "phone='" + phone + '\'' +
                ", uId='" + uid + '\'' +
                ", refshToken='" + refreshToken + '\'' +
                ", Token='" + token + '\'' +
                ", headIco='" + headIcon + '\'' +
                ", nickName='" + nickName + '\'' +
                ", isEdit=" + edit +
                ", isStatus='" + statusText + '\'' +
                ", Status=" + status +
                '}';
    }


    public void setEdit(boolean edi) {
        this.edit = edi;
    }

    public String getUid() {
        return uid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }


    public String getToken() {
        return token;
    }

    public String getHeadIcon() {

        return headIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isEdit() {
        return edit;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }
}
