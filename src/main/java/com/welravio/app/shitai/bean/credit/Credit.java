/*
 * Binds BaseBean's type parameter to a ContentData whose only field is a CreditItem array.
 */
package com.welravio.app.shitai.bean.credit;

import com.welravio.app.shitai.bean.BaseBean;

public class Credit extends BaseBean<Credit.ContentData> {

    /**
     * Inner, not static, class.
     */
    public class ContentData {
        private CreditItem[] items;

        public CreditItem[] getItems() {
            return items;
        }

        public void setItems(CreditItem[] items) {
            this.items = items;
        }
    }

}
