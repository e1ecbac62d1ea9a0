/*
 * Defines a custom permission name as a string constant.
 */
package com.ali.painting;

public final class Manifest { 
    public static final class permission { 
        public static final String HUALIAO_SERVICE="com.ali.painting.HUALIAO_SERVICE";  
    } 
}
