/*
 * Reply for a special page: BaseBean is parameterised with ContentData, which holds a title, a
 * large top picture address and a list of Tags.
 */
package com.welravio.app.shitai.bean.special;

import com.welravio.app.shitai.bean.BaseBean;
import java.util.ArrayList;

public class SpecialSummary extends BaseBean<SpecialSummary.ContentData> {
    public static class ContentData {
        private String title;
        private String topBigUrl;
        private ArrayList<Tags> tags;

        public String getTitle() {
            return title;
        }

        public String getTopBigUrl() {
            return topBigUrl;
        }

        public ArrayList<Tags> getTags() {
            return tags;
        }
    }
}
