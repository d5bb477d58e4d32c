/*
 * Stand-in for the ad server, the asset file host, the point web page, the wallet server and the
 * reward API that the SDK talks to; the real ones are not reachable here. A JDK HttpServer on
 * 127.0.0.1 (port 0) that answers every request the SDK makes from what it was sent, and keeps
 * the state those answers need (issued bids, the wallet, reward requests).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class AdServerStub {
    /** A media id whose campaign URL names the host's own package. */
    public static final String OWN_PACKAGE_MEDID = "own-package";
    /** Media ids that the server knows; any other gets AD_NOTFOUND. */
    public static final String MEDID = "med-1";

    /** Every request path, in order of arrival. */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    public int rollingSeconds = 5;
    public int cacheMegabytes = 50;
    public int reRequests = 3;
    public int videoSeconds = 5;
    /** Reward API start and reward replies as plain JSON, not wrapped in "encoded". */
    public boolean plainRewardReplies = false;

    private final HttpServer server;
    private final String hostPackage;
    private final String apiKey;
    private final Map<String, String> bids = new HashMap<>();
    private final Map<String, String[]> rewardRequests = new HashMap<>();
    private BigDecimal ether = new BigDecimal("10.0");
    private String address = "";
    private int counter = 0;

    public AdServerStub(String hostPackage, String apiKey) throws IOException {
        this.hostPackage = hostPackage;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private String root() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public String serverUrl() { return root() + "/ad"; }

    public String baseUrl() { return root() + "/base"; }

    public String ethBaseUrl() { return root() + "/eth"; }

    public void stop() { server.stop(0); }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type = "application/json";
        try {
            JSONObject in = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (path.equals("/base")) {
                type = "text/html";
                answer = "<html><body><p>Points</p><a href=\"http://close/\">Close</a></body></html>".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/base/api/v1/request/")) {
                answer = rewardApi(path.substring("/base/api/v1/request/".length()), exchange, in).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/base/")) {
                type = "application/octet-stream";
                answer = path.endsWith(".png") ? png(path.hashCode()) : ("placeholder " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                answer = adServer(path, in).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            answer = ("{\"Error\":\"UNKNOWN\",\"code\":99999}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject adServer(String path, JSONObject in) throws JSONException {
        JSONObject out = new JSONObject().put("Error", "SUCCESS");
        String bid = in.optString("BidID");
        switch (path) {
            case "/ad/ad-user-event":
                if (in.optString("ADID").isEmpty()) return out.put("Error", "UNKNOWN");
                return out.put("Keys", new JSONArray().put("Coordinate accuracy").put("Banner rolling time")
                                .put("Maximum cache size").put("Number of ad re-requests"))
                        .put("Values", new JSONArray().put("10").put(String.valueOf(rollingSeconds))
                                .put(String.valueOf(cacheMegabytes)).put(String.valueOf(reRequests)));
            case "/ad/ad-install":
                return ready(in.optString("MedID"), in.optString("Product"));
            case "/ad/ad-event":
            case "/ad/ad-action":
                return bids.containsKey(bid) ? out : out.put("Error", "UNKNOWN_MEDID");
            case "/ad/ad-coord-url":
                return bids.containsKey(bid) ? out.put("Reward", "coin").put("Rewards", "10") : out.put("Error", "UNKNOWN_MEDID");
            case "/ad/ad-coord":
                return bids.containsKey(bid) ? out.put("Reward", "coin").put("Rewards", "5") : out.put("Error", "UNKNOWN_MEDID");
            case "/eth/ad-eth-getmyinfo":
                return out.put("Ether", ether.toPlainString()).put("Address", address).put("WithdrawableEther", "0.5");
            case "/eth/ad-eth-withdraw": {
                BigDecimal amount = new BigDecimal(in.getString("Ether"));
                if (amount.compareTo(ether) > 0) return out.put("Error", "INSUFFICIENT_FUNDS");
                ether = ether.subtract(amount);
                return out.put("Ether", ether.toPlainString()).put("Receipt", "0x" + Integer.toHexString(++counter));
            }
            case "/eth/ad-eth-putaddress": {
                String next = in.optString("Address");
                if (!next.matches("0x[0-9a-fA-F]{40}")) return out.put("Error", "INVALID_ADDR");
                address = next;
                return out;
            }
            default:
                return out.put("Error", "UNKNOWN");
        }
    }

    private JSONObject ready(String medId, String product) throws JSONException {
        JSONArray names = new JSONArray();
        switch (product) {
            case "BANNER": names.put("banner.png"); break;
            case "INTERSTITIAL": names.put("interstitial.png"); break;
            case "VIDEO": names.put("video.mp4").put("poster.png").put("thumb.png"); break;
        }
        if (names.length() == 0 || !(MEDID.equals(medId) || OWN_PACKAGE_MEDID.equals(medId))) {
            return new JSONObject().put("Error", "AD_NOTFOUND");
        }
        String bid = "bid-" + (++counter);
        bids.put(bid, medId);
        String app = OWN_PACKAGE_MEDID.equals(medId) ? hostPackage : "com.example.advertised";
        JSONObject out = new JSONObject().put("Error", "SUCCESS").put("BidID", bid).put("Product", product)
                .put("CampURL", "market://details?id=" + app).put("MatNames", names);
        if ("VIDEO".equals(product)) {
            JSONObject info = new JSONObject().put("Title", "Example game").put("Genres", new JSONArray().put("Puzzle"))
                    .put("Score", "4.5").put("Installs", "1000+").put("Show", true);
            out.put("AppInfo", new JSONObject().put("AppInfo", info)).put("VideoLength", videoSeconds);
        }
        return out;
    }

    /** init takes plain JSON; start and reward take {"encoded": base64 JSON} and give it unless plainRewardReplies. */
    private JSONObject rewardApi(String step, HttpExchange exchange, JSONObject in) throws JSONException {
        String userId = exchange.getRequestHeaders().getFirst("USER_ID");
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("API_KEY"))) return new JSONObject().put("code", 20006);
        if (null == userId || userId.isEmpty()) return new JSONObject().put("code", 20007);
        if ("init".equals(step)) {
            String requestId = "req-" + (++counter);
            String[] request = {in.getString("rewardKey"), UUID.randomUUID().toString(), "init"};
            rewardRequests.put(requestId, request);
            return answer(0, request, requestId);
        }
        JSONObject body = new JSONObject(new String(Base64.getDecoder().decode(in.getString("encoded")), StandardCharsets.UTF_8));
        String requestId = body.optString("requestId");
        String[] request = rewardRequests.get(requestId);
        boolean start = "start".equals(step);
        if (null == request || !request[2].equals(start ? "init" : "start")) return encoded(answer(start ? 10005 : 10006, null, null));
        String encrypted = (String) body.remove("encrypted");
        String salt = apiKey.substring(apiKey.length() - 3) + request[0].substring(request[0].length() - 3) + request[1].substring(request[1].length() - 3);
        if (!sha256(body.toString() + salt).equals(encrypted)) return encoded(answer(20006, null, null));
        request[2] = step;
        return encoded(answer(0, request, requestId));
    }

    private static JSONObject answer(int code, String[] request, String requestId) throws JSONException {
        JSONObject out = new JSONObject().put("code", code).put("message", "");
        if (null == request) return out;
        return out.put("uuid", request[1]).put("rewardKey", request[0]).put("requestId", requestId);
    }

    private JSONObject encoded(JSONObject plain) throws JSONException {
        if (plainRewardReplies) return plain;
        return new JSONObject().put("encoded", Base64.getEncoder().encodeToString(plain.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 48x48 PNG of one colour. */
    private static byte[] png(int color) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 48; y++) {
            raw.write(0);
            for (int x = 0; x < 48; x++) {
                raw.write(color >> 16);
                raw.write(color >> 8);
                raw.write(color);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[16384];
        byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
