package com.valtarex.dsrPlugin.utils;

public interface GlobalPropertiesInterface {
    //Resource BUndle String names for username and password
    public static final String DBG_USERNAME_PASSWORD = "UseUserNamePassword";
    /**
     * Key names looked up in the resource bundle, not the credentials themselves.
     */
    public static final String DBG_USERNAME = "UserName";
    public static final String DBG_PASSWORD = "Password";
}
