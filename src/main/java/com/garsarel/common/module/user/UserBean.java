/*
 * Holds the signed-in user's profile. modify copies every field from a login reply UserJson and
 * marks the user logged in. clear resets the fields to empty strings, -1, false or null and marks
 * the user logged out. It is Serializable so UserController can put it into a broadcast Intent as
 * an extra. The password held here is whatever the caller set, which in UserController is the
 * double-MD5 value.
 */
package com.garsarel.common.module.user;

import com.garsarel.common.json.UserJson;
import com.garsarel.common.json.UserPrinterJson;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable{

    private String userName;

    private int index;

    private String password;

    private String headIconPath;

    private String mobile;

    private int errorCode;

    private String nickName;

    private boolean isActive;

    private int age;

    private String sex;

    private String email;

    private List<UserPrinterJson> printers;

    /**
     * Only modify sets this to true and only clear sets it to false; setUserName and setPassword
     * leave it unchanged.
     */
    private boolean isLogin = false;

    public void modify(UserJson userJson){
        this.userName = userJson.userName;
        this.index = userJson.index;
        this.password = userJson.password;
        this.headIconPath = userJson.headIconPath;
        this.mobile = userJson.mobile;
        this.errorCode = userJson.errorCode;
        this.nickName = userJson.nickName;
        this.isActive = userJson.isActive;
        this.age = userJson.age;
        this.sex = userJson.sex;
        this.email = userJson.email;
        // The list is assigned by reference, so later changes to the UserJson's list also show
        // here.
        this.printers = userJson.printers;

        isLogin = true;
    }

    public void setUserName(String userName){
        this.userName = userName;
    }

    public void setPassword(String password){
        this.password = password;
    }

    public String getUserName(){
        return this.userName;
    }

    public int getIndex(){
        return index;
    }

    public String getPassword(){
        return this.password;
    }

    public String getHeadIconPath(){
        return headIconPath;
    }

    public String getMobile(){
        return mobile;
    }

    public String getNickName(){
        return this.nickName;
    }

    public boolean isActive(){
        return isActive;
    }

    public int getAge(){
        return age;
    }

    public String getSex(){
        return this.sex;
    }

    public String getEmail(){
        return this.email;
    }

    public int getErrorCode(){
        return this.errorCode;
    }

    public List<UserPrinterJson> getPrinters(){
        return this.printers;
    }

    public boolean isLogin(){

        return isLogin;
    }

    public void clear(){

        userName = "";
        password = "";
        // -1 means no user id; UserController.userLogout sends nothing while the index is not
        // positive.
        index = -1;
        headIconPath = "";
        mobile = "";
        nickName = "";
        isActive = false;
        age = -1;
        sex = "";
        email = "";
        errorCode = -1;
        printers = null;

        isLogin = false;
    }
}
