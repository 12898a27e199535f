/*
 * Stand-in for the bikes' link to the MQTT broker (on the real system the IoT hub routes a user's
 * commands to the motor and its answers back). A plain Paho client subscribed to the topics the app
 * publishes commands on, "/<productKey>/<deviceName>/update" and ".../user/update"; each payload
 * ("A1F<IMEI>#<userId>") goes to Bike.forImei(IMEI) and its reply is published on the topic the app
 * listens on, the same topic with "update" replaced by "get". The app polls; the bike sends nothing
 * unasked.
 */
package stubs.bike;

import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class BikeMqtt implements MqttCallback {

    private final MqttClient client;

    private BikeMqtt(MqttClient client) {
        this.client = client;
    }

    /** Connects to the broker (TLS through the JVM's default SSL context, which Broker sets up). */
    public static BikeMqtt connect(String brokerUri) throws Exception {
        MqttClient client = new MqttClient(brokerUri, "bikes-" + System.nanoTime(), new MemoryPersistence());
        BikeMqtt bikes = new BikeMqtt(client);
        client.setCallback(bikes);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(SSLContext.getDefault().getSocketFactory());
        options.setAutomaticReconnect(true);
        client.connect(options);
        client.subscribe(new String[]{"/+/+/update", "/+/+/user/update"}, new int[]{0, 0});
        return bikes;
    }

    public void close() {
        try {
            client.disconnect();
            client.close();
        } catch (MqttException ignored) {
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws MqttException {
        String frame = new String(message.getPayload(), StandardCharsets.UTF_8);
        if (frame.length() < 18) {
            return;
        }
        String reply = Bike.forImei(frame.substring(3, 18)).answer(frame);
        if (reply != null) {
            // Published without waiting: a blocking publish would wait on this callback thread
            // for its own completion and hang after the first reply.
            MqttMessage answer = new MqttMessage(reply.getBytes(StandardCharsets.UTF_8));
            answer.setQos(0);
            client.getTopic(topic.substring(0, topic.length() - "update".length()) + "get").publish(answer);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
