/*
 * Serializable target whose equals and hashCode use id, menuId, handleFlag, pollingId and
 * pollingItemId but not type or linkUrl, so two targets that differ only in those two fields count
 * as one key.
 */
package com.welravio.app.shitai.bean.content;

import java.io.Serializable;

/**
 * Where a content item leads; it travels in Intents and keys the summary cache of
 * DataProviderSummary, so equality covers the fields a summary request is built from.
 */
public class ContentTargetView implements Serializable {
    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String menuId;
    private String type;
    private String linkUrl;
    private String handleFlag;
    private String pollingId;
    private String pollingItemId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getType() {
        return type;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getHandleFlag() {
        return handleFlag;
    }

    /**
     * handleFlag is a key field, so changing it on a target already stored as a map key makes
     * later lookups miss.
     */
    public void setHandleFlag(String handleFlag) {
        this.handleFlag = handleFlag;
    }

    public String getPollingId() {
        return pollingId;
    }

    public String getPollingItemId() {
        return pollingItemId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentTargetView that = (ContentTargetView) o;
        // hashCode folds in the same five fields in the same order, which keeps equal targets on
        // equal hashes.
        return eq(id, that.id)
                && eq(menuId, that.menuId)
                && eq(handleFlag, that.handleFlag)
                && eq(pollingId, that.pollingId)
                && eq(pollingItemId, that.pollingItemId);
    }

    @Override
    public int hashCode() {
        // With only id "7" set: 31*17 + 55 = 582, then four more multiplications by 31 for the
        // null fields give 537489222.
        int result = 17;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (menuId == null ? 0 : menuId.hashCode());
        result = 31 * result + (handleFlag == null ? 0 : handleFlag.hashCode());
        result = 31 * result + (pollingId == null ? 0 : pollingId.hashCode());
        result = 31 * result + (pollingItemId == null ? 0 : pollingItemId.hashCode());
        return result;
    }

    /**
     * Null-aware equality: two nulls match, while null against a value does not.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
