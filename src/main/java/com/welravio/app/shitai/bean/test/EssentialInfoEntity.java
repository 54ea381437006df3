/*
 * Collects a person's basic details (an id, the company name and phone, two coded ints) together
 * with a list of contacts. It offers setters only, so a caller builds it value by value and the
 * fields are then read from the object as a whole.
 */
package com.welravio.app.shitai.bean.test;

import java.util.ArrayList;

public class EssentialInfoEntity {
    private String id;
    private String companyName;
    private String companyPhone;
    /**
     * The marriage and sex values are ints whose codes this class does not define.
     */
    private int marriage;
    private int userSex;
    private ArrayList<ContactsInfoBean> contactsInfo;

    public void setId(String id) {
        this.id = id;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public void setContactsInfo(ArrayList<ContactsInfoBean> contactsInfo) {
        this.contactsInfo = contactsInfo;
    }

    /**
     * Static nested, so contacts can be made without an enclosing EssentialInfoEntity; each holds
     * an id, a name, the phone number as a long and a relation code.
     */
    public static class ContactsInfoBean {
        private String id;
        private String name;
        private long phoneNo;
        private int relation;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoneNo(long phoneNo) {
            this.phoneNo = phoneNo;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }
    }
}
