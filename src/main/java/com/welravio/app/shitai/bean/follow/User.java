/*
 * Carries a member's profile as the server sends it, and is also a row of the local database
 * through DBUtil.EntityBase and the xUtils Column annotations. The name and head picture are the
 * only values with setters, so a caller can update them on a loaded object before saving it again;
 * the counts, credit, signature and follow flag are read-only here.
 */
package com.welravio.app.shitai.bean.follow;

import com.lidroid.xutils.db.annotation.Column;
import com.welravio.app.shitai.common.DBUtil;

/**
 * A member as the server sends it. The accessors keep the lower-case names the callers use
 * (getuid, getuName, getuHead). Also a table of the local database, where rows are deleted by key.
 */
public class User extends DBUtil.EntityBase {
    /**
     * Every column name equals its field name, and the database goes by the annotation, so
     * renaming a field is harmless only while the annotation keeps its text.
     */
    @Column(column = "uid")
    private String uid;
    @Column(column = "uName")
    private String uName;
    @Column(column = "uHead")
    private String uHead;
    @Column(column = "date")
    private String date;
    @Column(column = "signature")
    private String signature;
    @Column(column = "attentionCount")
    private int attentionCount;
    @Column(column = "fansCount")
    private int fansCount;
    @Column(column = "credit")
    private int credit;
    /**
     * The getter for this column is isAttention(), not getIsAttention(); it is false whenever
     * nothing has set it.
     */
    @Column(column = "isAttention")
    private boolean isAttention;

    public String getuid() {
        return uid;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuHead() {
        return uHead;
    }

    public void setuHead(String uHead) {
        this.uHead = uHead;
    }

    public String getDate() {
        return date;
    }

    public String getSignature() {
        return signature;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getCredit() {
        return credit;
    }

    public boolean isAttention() {
        return isAttention;
    }
}
