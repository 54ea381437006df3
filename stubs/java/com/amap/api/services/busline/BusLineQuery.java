/* Stand-in for the AMap services SDK's BusLineQuery: what the stand-in BusLineSearch looks for
 * (a line name in a city) and which page of the answer; queries with the same fields are equal. */
package com.amap.api.services.busline;

public class BusLineQuery {

    public enum SearchType {
        /**
         * Only BY_LINE_NAME here; the SDK's enum also has BY_LINE_ID.
         */
        BY_LINE_NAME
    }

    private final String queryString;
    private final SearchType category;
    private final String city;
    private int pageSize = 20;
    private int pageNumber = 0;

    public BusLineQuery(String queryString, SearchType category, String city) {
        this.queryString = queryString == null ? "" : queryString;
        this.category = category;
        this.city = city == null ? "" : city;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Pages are numbered from 0. */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public SearchType getCategory() {
        return category;
    }

    String getQueryString() {
        return queryString;
    }

    String getCity() {
        return city;
    }

    int getPageSize() {
        return pageSize > 0 ? pageSize : 20;
    }

    int getPageNumber() {
        return Math.max(0, pageNumber);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BusLineQuery)) {
            return false;
        }
        BusLineQuery q = (BusLineQuery) o;
        return queryString.equals(q.queryString) && category == q.category && city.equals(q.city)
                && pageSize == q.pageSize && pageNumber == q.pageNumber;
    }

    @Override
    public int hashCode() {
        int h = queryString.hashCode();
        h = 31 * h + (category == null ? 0 : category.hashCode());
        h = 31 * h + city.hashCode();
        h = 31 * h + pageSize;
        return 31 * h + pageNumber;
    }
}
