/*
 * Reuses the list-content fragment for search results by swapping in the search data provider and
 * adding the keyword to every request. setKeyWord only stores the keyword, while updateAllData
 * stores it and reloads. forceUpdateAll does nothing while the keyword is null or empty, and
 * getAllData does nothing when either params or keyword is missing.
 */
package com.welravio.app.shitai.fragment;

import com.welravio.app.shitai.model.DataProviderContent;
import com.welravio.app.shitai.model.DataProviderSearchContent;

public class SearchListContenFragment extends ListContentFragment {
    private String mKeyWord;

    @Override
    public DataProviderContent getDataProvider() {
        return DataProviderSearchContent.getInstance();
    }

    public void setKeyWord(String k) {
        mKeyWord = k;
    }

    public void updateAllData(String keyWord) {
        mKeyWord = keyWord;
        forceUpdateAll();
    }

    @Override
    public void forceUpdateAll() {
        if (mKeyWord == null || mKeyWord.equals("")) {
            return;
        }
        super.forceUpdateAll();
    }


    @Override
    public void getAllData(boolean isUpdate) {
        if (mParams == null || mKeyWord == null) {
            return;
        }
        DataProviderSearchContent.getInstance().getContent(mQueue, getAllListener(), mParams, 0,
                isUpdate, mKeyWord);
    }

    @Override
    public void getMoreData() {
        // The flag is set here and not cleared in this class, so repeated calls send nothing until
        // it is reset; the request asks for the page after mCurPage.
        if (!isGetingMoreFlag) {
            isGetingMoreFlag = true;
            DataProviderSearchContent.getInstance().getContent(mQueue, getMoreListener(), mParams,
                    mCurPage + 1, false, mKeyWord);
        }
    }
}
