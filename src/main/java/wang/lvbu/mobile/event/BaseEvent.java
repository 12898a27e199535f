package wang.lvbu.mobile.event;

/**
 * EventBus message: a key saying what happened ("toast", "refresh_device_info") and a text value.
 */
public class BaseEvent {

    public String key;
    public String value;

    public BaseEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
