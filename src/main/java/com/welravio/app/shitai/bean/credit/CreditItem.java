/*
 * Plain holder for one credit entry: an action type, an integer count to add, a flag for sending
 * to the server, and a type string.
 */
package com.welravio.app.shitai.bean.credit;

public class CreditItem {
    private String actionType;
    /**
     * As primitives, addCount is 0 and toServer is false until set; they are never null.
     */
    private int addCount;
    private boolean toServer;
    private String type;

    public String getActionType() {
        return actionType;
    }
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
    public int getAddCount() {
        return addCount;
    }
    public void setAddCount(int addCount) {
        this.addCount = addCount;
    }
    public boolean isToServer() {
        return toServer;
    }
    public void setToServer(boolean toServer) {
        this.toServer = toServer;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

}
