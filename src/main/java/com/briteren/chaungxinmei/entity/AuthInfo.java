/*
 * Value holder whose four fields are set once in the constructor and read through getters; there
 * are no setters, though the package-private fields can still be changed from the entity package.
 */
package com.briteren.chaungxinmei.entity;

/**
 * Third-party sign-in identity kept until the phone is bound.
 */
public class AuthInfo {
    String type;
    String openid;
    String headimg;
    String nickname;

    public AuthInfo(String type, String openid, String headimg, String nickname) {
        this.type = type;
        this.openid = openid;
        this.headimg = headimg;
        this.nickname = nickname;
    }

    public String getType() {
        return type;
    }

    public String getOpenid() {
        return openid;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getNickname() {
        return nickname;
    }
}
