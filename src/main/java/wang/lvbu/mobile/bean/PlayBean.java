package wang.lvbu.mobile.bean;

/**
 * Holder for Play-tab beans built on the phone. ThirdMapBean is one installed map app offered
 * for navigation.
 */
public class PlayBean {

    public static class ThirdMapBean {
        private int id;
        private String name;
        private String packetName; // 应用包名

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPacketName() {
            return packetName;
        }

        public void setPacketName(String packetName) {
            this.packetName = packetName;
        }
    }
}
