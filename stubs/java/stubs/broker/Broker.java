/*
 * Stand-in for the app's MQTT broker (the cloud IoT hub, which can't be had here): a real broker,
 * Debian's mosquitto, started as a child process on a free port of 127.0.0.1 with TLS. The
 * certificate is self-signed for IP 127.0.0.1 and made at start with the JDK's keytool; any user
 * name and password are accepted. start() points the app at it (System properties lvbu.mqtt and
 * lvbu.mqtt.ca, read by ServerConfig and CommUtil) and makes the JVM's default trust take the
 * certificate too while it runs: the default SSL context, and the default trust store
 * (javax.net.ssl.trustStore) that a client given no socket factory reads, as Paho's is.
 */
package stubs.broker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Broker {

    private static final char[] PASS = "changeit".toCharArray();

    private final Process process;
    private final Path dir;
    private final String uri;

    private Broker(Process process, Path dir, String uri) {
        this.process = process;
        this.dir = dir;
        this.uri = uri;
    }

    /** Starts mosquitto with TLS on a free local port and points the app at it. */
    public static Broker start() throws IOException, GeneralSecurityException, InterruptedException {
        Path dir = Files.createTempDirectory("broker");
        Path keyStoreFile = dir.resolve("broker.p12");
        run(dir, new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "broker",
                "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", keyStoreFile.toString(),
                "-storepass", new String(PASS), "-keypass", new String(PASS));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, PASS);
        }
        Certificate cert = keyStore.getCertificate("broker");
        Path certFile = dir.resolve("cert.pem");
        Path keyFile = dir.resolve("key.pem");
        Files.writeString(certFile, pem("CERTIFICATE", cert.getEncoded()));
        Files.writeString(keyFile, pem("PRIVATE KEY", keyStore.getKey("broker", PASS).getEncoded()));

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path conf = dir.resolve("mosquitto.conf");
        Files.writeString(conf, "user " + System.getProperty("user.name") + "\n"
                + "listener " + port + " 127.0.0.1\n"
                + "certfile " + certFile + "\n"
                + "keyfile " + keyFile + "\n"
                + "allow_anonymous true\n");
        String exe = new File("/usr/sbin/mosquitto").canExecute() ? "/usr/sbin/mosquitto" : "mosquitto";
        Process process = new ProcessBuilder(exe, "-c", conf.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("mosquitto.log").toFile()).start();
        Broker broker = new Broker(process, dir, "ssl://127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(broker::stop));
        broker.awaitPort(port);

        System.setProperty("lvbu.mqtt", broker.uri);
        System.setProperty("lvbu.mqtt.ca", certFile.toString());
        trustByDefault(cert, dir.resolve("trust.p12"));
        System.out.println("MQTT broker (mosquitto) on " + broker.uri);
        return broker;
    }

    public String getUri() {
        return uri;
    }

    /** Stops mosquitto and removes its files. */
    public void stop() {
        if (dir.resolve("trust.p12").toString().equals(System.getProperty("javax.net.ssl.trustStore"))) {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
        process.destroy();
        try {
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
        }
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    private void awaitPort(int port) throws IOException, InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (!process.isAlive()) {
                break;
            }
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        String log = Files.readString(dir.resolve("mosquitto.log"));
        stop();
        throw new IOException("mosquitto did not start: " + log);
    }

    /** The default SSL context and trust store trust the JDK's usual authorities and the broker's certificate. */
    private static void trustByDefault(Certificate cert, Path trustFile) throws IOException, GeneralSecurityException {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        Path cacerts = Path.of(System.getProperty("java.home"), "lib", "security", "cacerts");
        if (Files.exists(cacerts)) {
            try (InputStream in = Files.newInputStream(cacerts)) {
                trust.load(in, null);
            }
        } else {
            trust.load(null, null);
        }
        trust.setCertificateEntry("lvbu-broker", cert);
        try (OutputStream out = Files.newOutputStream(trustFile)) {
            trust.store(out, PASS);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        SSLContext.setDefault(context);
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    private static void run(Path dir, String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(dir.resolve("keytool.log").toFile()).start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + Files.readString(dir.resolve("keytool.log")));
        }
    }
}
