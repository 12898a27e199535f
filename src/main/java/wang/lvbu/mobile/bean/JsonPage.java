/*
 * Wraps one page of results from trips and tours: each wrapper pairs a list of items from JsonTrip
 * or JsonTour with a PageParam holding the paging numbers. Every nested class is an inner,
 * non-static class, so creating one needs a JsonPage instance. The numbers in PageParam are stored
 * as given; nothing here computes or checks them.
 */
package wang.lvbu.mobile.bean;

import java.util.List;

public class JsonPage {

    /**
     * Inner class holding paging numbers; it can only be created from a JsonPage instance.
     */
    public class PageParam {

        /**
         * No relation is enforced among these four ints: with rowCount 45 and pageSize 10,
         * pageCount stays whatever was set, not 5, and a pageSize of 0 is accepted.
         */
        private int pageIndex;
        private int pageSize;
        private int rowCount;
        private int pageCount;

        public int getPageCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getRowCount() {
            return rowCount;
        }

        public void setRowCount(int rowCount) {
            this.rowCount = rowCount;
        }

        /**
         * Prints pageCount first, then the rest in alphabetical order, not declaration order.
         */
        @Override
        public String toString() {
            return "PageParam{" +
                    "pageCount=" + pageCount +
                    ", pageIndex=" + pageIndex +
                    ", pageSize=" + pageSize +
                    ", rowCount=" + rowCount +
                    '}';
        }
    }

    /**
     * Pairs a list of ranking rows with its paging data; the list and param are set independently,
     * so their sizes need not agree.
     */
    public class TripRanking {
        /**
         * JsonTrip.TripRanking is itself an inner class of JsonTrip, so each element needs a
         * JsonTrip instance to be created.
         */
        private List<JsonTrip.TripRanking> list;
        private PageParam param;

        public PageParam getParam() {
            return param;
        }

        public void setParam(PageParam param) {
            this.param = param;
        }

        public List<JsonTrip.TripRanking> getList() {
            return list;
        }

        /**
         * Keeps the caller's list reference as given, so later changes to that list show through
         * this wrapper.
         */
        public void setList(List<JsonTrip.TripRanking> list) {
            this.list = list;
        }
    }

    /**
     * Same list-plus-paging shape as TripRanking, with trip statistics as the elements.
     */
    public class TripStats {
        private List<JsonTrip.TripStats> list;
        private PageParam param;

        public PageParam getParam() {
            return param;
        }

        public void setParam(PageParam param) {
            this.param = param;
        }

        public List<JsonTrip.TripStats> getList() {
            return list;
        }

        public void setList(List<JsonTrip.TripStats> list) {
            this.list = list;
        }
    }

    /**
     * Same list-plus-paging shape, with trip history rows as the elements.
     */
    public class TripHistory {
        private List<JsonTrip.TripHistory> list;
        private PageParam param;

        public PageParam getParam() {
            return param;
        }

        public void setParam(PageParam param) {
            this.param = param;
        }

        public List<JsonTrip.TripHistory> getList() {
            return list;
        }

        public void setList(List<JsonTrip.TripHistory> list) {
            this.list = list;
        }
    }

    /**
     * From here the wrappers make list and param public as well as giving accessors, so both paths
     * reach the same fields.
     */
    public class TourScenicInfo {
        public List<JsonTour.ScenicInfo> list;
        public PageParam param;

        public PageParam getParam() {
            return param;
        }

        public void setParam(PageParam param) {
            this.param = param;
        }

        public List<JsonTour.ScenicInfo> getList() {
            return list;
        }

        public void setList(List<JsonTour.ScenicInfo> list) {
            this.list = list;
        }
    }

    public class TourActivityInfo {
        public List<JsonTour.ActivityInfo> list;
        public PageParam param;

        public PageParam getParam() {
            return param;
        }

        public void setParam(PageParam param) {
            this.param = param;
        }

        public List<JsonTour.ActivityInfo> getList() {
            return list;
        }

        public void setList(List<JsonTour.ActivityInfo> list) {
            this.list = list;
        }
    }

    public class TourActivityJoin {
        public List<JsonTour.ActivityJoin> list;
        public PageParam param;

        public PageParam getParam() {
            return param;
        }

        public void setParam(PageParam param) {
            this.param = param;
        }

        public List<JsonTour.ActivityJoin> getList() {
            return list;
        }

        public void setList(List<JsonTour.ActivityJoin> list) {
            this.list = list;
        }
    }

    public class TourActivityComment {
        public List<JsonTour.ActivityComment> list;
        public PageParam param;

        public PageParam getParam() {
            return param;
        }

        public void setParam(PageParam param) {
            this.param = param;
        }

        public List<JsonTour.ActivityComment> getList() {
            return list;
        }

        public void setList(List<JsonTour.ActivityComment> list) {
            this.list = list;
        }
    }

}
