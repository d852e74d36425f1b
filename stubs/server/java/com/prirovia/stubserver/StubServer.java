/*
 * Stand-in for the app's server: a small working replacement, described in the class comment.
 */
package com.prirovia.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's server: a small working replacement of its API ({@code POST /api/proxy})
 * and of the downloads it points to, on a free loopback port, answering from a data folder read
 * anew on every request:
 * <pre>
 * dataDir/server.json                      {"isSwitch":0,"config":{...}}  (both go into queryNewPatch's answer)
 * dataDir/patches/NAME/patch.json          one patch entry with RNBundleConfig's fields: patchState (0 = withdrawn),
 *                                          patchIslaunchshow, patchIndex, patchCode, patchType, patchUploadTime,
 *                                          appType, appIdentifier, appVersion
 * dataDir/patches/NAME/bundle/...          the patch's files (index.android.bundle at the root), served zipped
 *                                          at GET /patches/NAME.zip (404 without a bundle folder)
 * dataDir/files/PATH                       served as is at GET /files/PATH (APKs and other downloads)
 * </pre>
 * A request is a BaseRequest (apiKey, data as a JSON string, sign, system, session); its sign must be
 * MD5(apiKey + session token or "" + data + "SIGN_SALT_PLACEHOLDER") in upper-case hex. Answers are
 * {"code":"success","message":"","data":...} or, on an error, another code with a message.
 */
public class StubServer {
    private static final String API_QUERY_NEW_PATCH = "prirovia.system.app.queryNewPatch";

    private final HttpServer server;
    private final File dataDir;

    private StubServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static StubServer start(File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final StubServer stub = new StubServer(http, dataDir);
        http.createContext("/api/proxy", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer = stub.proxy(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/patches/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/patches/".length());
                File bundle = new File(new File(stub.patchesDir(), name.replaceAll("\\.zip$", "")), "bundle");
                if (!name.endsWith(".zip") || name.contains("/") || !bundle.isDirectory()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "application/zip", zip(bundle));
            }
        });
        http.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File filesDir = new File(stub.dataDir, "files").getCanonicalFile();
                File file = new File(filesDir, exchange.getRequestURI().getPath().substring("/files/".length())).getCanonicalFile();
                if (!file.isFile() || !file.getPath().startsWith(filesDir.getPath() + File.separator)) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        });
        http.start();
        return stub;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private File patchesDir() {
        return new File(dataDir, "patches");
    }

    /**
     * Checks the BaseRequest's sign and answers its apiKey.
     */
    private String proxy(String body) {
        JSONObject request;
        try {
            request = JSON.parseObject(body);
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null || request.getString("apiKey") == null || request.getString("data") == null) {
            return error("paramError", "请求格式错误");
        }
        String apiKey = request.getString("apiKey");
        String data = request.getString("data");
        JSONObject session = request.getJSONObject("session");
        String token = session != null && session.getString("token") != null ? session.getString("token") : "";
        if (!md5(apiKey + token + data + "SIGN_SALT_PLACEHOLDER").equals(request.getString("sign"))) {
            return error("signError", "签名错误");
        }
        try {
            if (API_QUERY_NEW_PATCH.equals(apiKey)) {
                JSONObject system = request.getJSONObject("system");
                return success(queryNewPatch(JSON.parseObject(data), system != null ? system : new JSONObject()));
            }
            return error("apiNotFound", "未知接口: " + apiKey);
        } catch (RuntimeException | IOException e) {
            return error("serverError", "服务端异常: " + e);
        }
    }

    /**
     * current: the entry of the asked patchIndex; latest: the newest available entry above it, for the
     * asking app's identifier and version and the asked patchType.
     */
    private JSONObject queryNewPatch(JSONObject config, JSONObject system) throws IOException {
        int askedIndex = config.getIntValue("patchIndex");
        JSONObject current = null;
        JSONObject latest = null;
        File[] dirs = patchesDir().listFiles();
        for (File dir : dirs != null ? dirs : new File[0]) {
            File patchFile = new File(dir, "patch.json");
            if (!patchFile.isFile()) {
                continue;
            }
            JSONObject entry = JSON.parseObject(new String(Files.readAllBytes(patchFile.toPath()), StandardCharsets.UTF_8));
            if (!same(entry.getString("appIdentifier"), system.getString("identifier"))
                    || !same(entry.getString("appVersion"), system.getString("appVersion"))
                    || !same(entry.getString("patchType"), config.getString("patchType"))) {
                continue;
            }
            entry.put("patchStoragePath", baseUrl() + "/patches/" + dir.getName() + ".zip");
            int index = entry.getIntValue("patchIndex");
            if (index == askedIndex) {
                current = entry;
            } else if (index > askedIndex && entry.getIntValue("patchState") != 0
                    && (latest == null || index > latest.getIntValue("patchIndex"))) {
                latest = entry;
            }
        }
        File serverFile = new File(dataDir, "server.json");
        JSONObject settings = serverFile.isFile()
                ? JSON.parseObject(new String(Files.readAllBytes(serverFile.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
        JSONObject answer = new JSONObject(true);
        answer.put("isSwitch", settings.getIntValue("isSwitch"));
        answer.put("current", current);
        answer.put("latest", latest);
        answer.put("config", settings.getJSONObject("config"));
        return answer;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String success(Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", "success");
        answer.put("message", "");
        answer.put("data", data);
        return JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue);
    }

    private static String error(String code, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        return answer.toJSONString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Zips a folder's files with paths relative to it.
     */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addToZip(zip, dir, "");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        for (File child : children != null ? children : new File[0]) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Sends the whole body with its Content-Length (the JDK server writes 0 for -1, chunked for 0).
     */
    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
