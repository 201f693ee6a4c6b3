/*
 * Stand-in for the motif backend, the one server that every call of the app goes to
 * (com.fenlenix.de.motifconnector). The real server can't be had, so this small JDK-only HTTP
 * server speaks what the client classes send and read:
 * - plain JSON: POST {"req":{"dom","app","srv","op","header","sid"?,"rid"}} (or the bare req
 *   object that MotifConnector forwards), answered {"res":{"header":{...}}}, errors in
 *   res.header.err and msg;
 * - the end-to-end handshake (srv fenlenix: getpubcert, getenckeys, protocols V1 and V2), then
 *   bodies encrypted with the conversation's keys (header convid), replies with convidstate;
 * - srv appcont: appcheck and the streamed asset download assetdld;
 * - srv nexi: the card operations of the pay SDK (NexiService).
 * Every answer is computed from the request and the data folder (README: "Stand-ins").
 */
package motifbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MotifBackend {

    public static final int DEFAULT_PORT = 8642;
    public static final String DEFAULT_DATA = "stubs/motifbackend/data";

    static final String NOT_FOUND = "E:V_PROPERTY_NOTFOUND";
    static final String NO_SESSION = "E:V_SESSIONID_NOTFOUND";
    static final String INTERNAL = "E:V_INTERNAL";

    private final Path data;
    private final HttpServer server;
    private final KeyPair keyPair;
    private final String keyPairId = UUID.randomUUID().toString();
    /** Request and reply keys of each conversation, by convid. */
    private final Map<String, SecretKey[]> conversations = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final NexiService nexi;

    private MotifBackend(int port, Path data) throws Exception {
        this.data = data;
        this.nexi = new NexiService(data);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "motif-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: a free one) with the given data folder. */
    public static MotifBackend start(int port, Path data) throws Exception {
        return new MotifBackend(port, data);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** How many end-to-end conversations (handshakes) were opened. */
    public int conversationCount() {
        return conversations.size();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port] [data folder]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        start(port, data);
        System.out.println("motif backend on http://127.0.0.1:" + port + " with data " + data.toAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String convid = exchange.getRequestHeaders().getFirst("convid");
            SecretKey[] keys = null;
            if (convid != null) {
                keys = conversations.get(convid);
                if (keys == null) {
                    exchange.getResponseHeaders().set("convidstate", "NOT_FOUND");
                    send(exchange, "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                body = aes(Cipher.DECRYPT_MODE, keys[0], body);
            }
            Map<String, Object> request = Json.object(Json.parse(new String(body, StandardCharsets.UTF_8)));
            Map<String, Object> req = request.containsKey("req") ? Json.object(request.get("req")) : request;
            byte[] reply;
            try {
                reply = answer(req, exchange);
            } catch (Exception e) {
                // inside a conversation the error goes out encrypted like any reply
                e.printStackTrace();
                reply = reply(error(INTERNAL, String.valueOf(e)), req.get("rid"));
            }
            if (keys != null) {
                exchange.getResponseHeaders().set("convidstate", "OK");
                reply = aes(Cipher.ENCRYPT_MODE, keys[1], reply);
            }
            send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, reply(error(INTERNAL, String.valueOf(e)), null));
        }
    }

    private static void send(HttpExchange exchange, byte[] reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private byte[] answer(Map<String, Object> req, HttpExchange exchange) throws Exception {
        String srv = String.valueOf(req.get("srv"));
        String op = String.valueOf(req.get("op"));
        Map<String, Object> header = Json.object(req.get("header"));
        if (header == null)
            header = new LinkedHashMap<>();
        Object rid = req.get("rid");
        switch (srv + "/" + op) {
            case "fenlenix/getpubcert":
                return reply(publicKey(), rid);
            case "fenlenix/getenckeys":
                return reply(encryptionKeys(header, exchange), rid);
            case "appcont/appcheck":
                return reply(appCheck(header), rid);
            case "appcont/assetdld":
                return assetDownload(header, rid);
            default:
                if (srv.equals("nexi"))
                    return reply(nexi.answer(op, header, req.get("sid")), rid);
                return reply(error(NOT_FOUND, "No operation " + op + " in service " + srv), rid);
        }
    }

    static Map<String, Object> error(String code, String message) {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("err", code);
        header.put("msg", message);
        return header;
    }

    static byte[] reply(Map<String, Object> header, Object rid) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("header", header);
        if (rid != null)
            res.put("rid", rid);
        return Json.write(Map.of("res", res)).getBytes(StandardCharsets.UTF_8);
    }

    // ---- end-to-end handshake ----

    private Map<String, Object> publicKey() {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("pubcertbytes", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        header.put("kpid", keyPairId);
        header.put("pubcertalgo", keyPair.getPublic().getAlgorithm());
        header.put("pubcertformat", keyPair.getPublic().getFormat());
        return header;
    }

    private Map<String, Object> encryptionKeys(Map<String, Object> header, HttpExchange exchange) throws Exception {
        if (!keyPairId.equals(header.get("kpid")))
            return error("E:E2E_INVALID_KEY_PAIR_ID", "Unknown key pair " + header.get("kpid"));
        // The client names its RSA transformation: V1 "RSA/None/NoPadding", V2 "RSA/None/PKCS1Padding".
        String transformation = String.valueOf(header.get("ehktransformation"));
        boolean noPadding = transformation.endsWith("/NoPadding");
        Cipher rsa = Cipher.getInstance(noPadding ? "RSA/ECB/NoPadding" : "RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] shared = rsa.doFinal(Base64.getMimeDecoder().decode(String.valueOf(header.get("ehkencoded"))));
        if (noPadding) // a raw RSA block keeps the leading zeros before the 32 key bytes
            shared = Arrays.copyOfRange(shared, shared.length - 32, shared.length);
        SecretKey sharedKey = new SecretKeySpec(shared, "AES");

        SecretKey requestKey = newKey();
        SecretKey replyKey = newKey();
        Map<String, Object> answer = new LinkedHashMap<>();
        wrapKey(answer, "rk", sharedKey, requestKey);
        wrapKey(answer, "rrk", sharedKey, replyKey);
        String convid = UUID.randomUUID().toString();
        conversations.put(convid, new SecretKey[] {requestKey, replyKey});
        exchange.getResponseHeaders().set("convid", convid);
        return answer;
    }

    private SecretKey newKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return new SecretKeySpec(key, "AES");
    }

    private void wrapKey(Map<String, Object> header, String prefix, SecretKey sharedKey, SecretKey key) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sharedKey, new IvParameterSpec(iv));
        header.put(prefix + "enckey", Base64.getEncoder().encodeToString(cipher.doFinal(key.getEncoded())));
        header.put(prefix + "paramspec", Base64.getEncoder().encodeToString(iv));
    }

    /** Encrypted bodies are base64 of the 16-byte IV followed by the AES/CBC cipher text. */
    private byte[] aes(int mode, SecretKey key, byte[] body) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (mode == Cipher.DECRYPT_MODE) {
            byte[] raw = Base64.getMimeDecoder().decode(body);
            cipher.init(mode, key, new IvParameterSpec(Arrays.copyOfRange(raw, 0, 16)));
            return cipher.doFinal(raw, 16, raw.length - 16);
        }
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        cipher.init(mode, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(body);
        byte[] out = Arrays.copyOf(iv, 16 + encrypted.length);
        System.arraycopy(encrypted, 0, out, 16, encrypted.length);
        return Base64.getEncoder().encode(out);
    }

    // ---- appcont: app check and asset download ----

    /** data/engines/ENGINE.properties: lastver, force, url. */
    private Map<String, Object> appCheck(Map<String, Object> header) throws IOException {
        Path engineFile = data.resolve("engines").resolve(header.get("engine") + ".properties");
        Path assetDir = data.resolve("assets").resolve(String.valueOf(header.get("asset")));
        if (!Files.isRegularFile(engineFile) || !Files.isDirectory(assetDir))
            return error(NOT_FOUND, "Unknown engine " + header.get("engine") + " or asset " + header.get("asset"));
        Properties engine = new Properties();
        try (Reader reader = Files.newBufferedReader(engineFile)) {
            engine.load(reader);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("enginelastver", engine.getProperty("lastver"));
        answer.put("force", engine.getProperty("force", "false"));
        answer.put("engineurl", engine.getProperty("url", ""));
        answer.put("assetlastver", newestVersion(assetDir).getFileName().toString());
        return answer;
    }

    private static Path newestVersion(Path assetDir) throws IOException {
        try (Stream<Path> versions = Files.list(assetDir)) {
            return versions.filter(Files::isDirectory).max((a, b) -> Arrays.compare(version(a), version(b))).orElse(assetDir);
        }
    }

    private static int[] version(Path dir) {
        return Arrays.stream(dir.getFileName().toString().split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    /**
     * The JSON header {"res":{"header":{"assetver","count"}}}, then for each file of the newest
     * version: 'B', name, mime type (each a 2-byte length and UTF-8 bytes), 4-byte size, bytes.
     */
    private byte[] assetDownload(Map<String, Object> header, Object rid) throws IOException {
        Path assetDir = data.resolve("assets").resolve(String.valueOf(header.get("asset")));
        if (!Files.isDirectory(assetDir))
            return reply(error(NOT_FOUND, "Unknown asset " + header.get("asset")), rid);
        Path newest = newestVersion(assetDir);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(newest)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("assetver", newest.getFileName().toString());
        answer.put("count", String.valueOf(files.size()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(reply(answer, rid));
        DataOutputStream out = new DataOutputStream(bytes);
        for (Path file : files) {
            String name = "/" + newest.relativize(file).toString().replace('\\', '/');
            String mime = URLConnection.guessContentTypeFromName(name);
            byte[] content = Files.readAllBytes(file);
            out.writeByte('B');
            writeString(out, name);
            writeString(out, mime != null ? mime : "application/octet-stream");
            out.writeInt(content.length);
            out.write(content);
        }
        return bytes.toByteArray();
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        out.writeShort(utf8.length);
        out.write(utf8);
    }
}
