/*
 * Wraps a ContentData holding a DataModelItems array and adds its own paging flag.
 */
package com.welravio.app.shitai.bean.homepage;

import com.welravio.app.shitai.bean.BaseBean;

public class HomePageData extends BaseBean<HomePageData.ContentData> {
    /**
     * Lives on the outer object, not inside ContentData; it is false until setNextPage is called.
     */
    private boolean isNextPage;

    public class ContentData {
        private DataModelItems[] dataModel;

        public DataModelItems[] getDataModel() {
            return dataModel;
        }

        public void setDataModel(DataModelItems[] dataModel) {
            this.dataModel = dataModel;
        }

    }

    public boolean isNextPage() {
        return isNextPage;
    }

    public void setNextPage(boolean isNextPage) {
        this.isNextPage = isNextPage;
    }
}
