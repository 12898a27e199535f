package wang.lvbu.mobile.bean;

/**
 * Holder for system dictionary beans. AreaDict is one province, city or district of the area
 * dictionary; lists of them are parsed with a TypeToken.
 */
public class JsonSystem {

    /**
     * code is kept as text; it is also the parentCode for the next level down.
     */
    public static class AreaDict {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
