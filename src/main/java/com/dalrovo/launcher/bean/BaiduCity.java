/*
 * Mirrors a nested response shape of content, then address_detail, then city, so a parser can fill
 * the private fields and callers read the city through the getter chain.
 */
package com.dalrovo.launcher.bean;

import java.io.Serializable;

public class BaiduCity implements  Serializable{

    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {

        private AddressDetailBean address_detail;

        public AddressDetailBean getAddress_detail() {
            return address_detail;
        }

        public static class AddressDetailBean {

            private String city;

            public String getCity() {
                return city;
            }
        }
    }
}
