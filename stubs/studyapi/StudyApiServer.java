/*
 * Stand-in for the study API server that the app talks to (POST <host>/study_api_u10/),
 * for runs and tests on this machine only; it is not the real server. It serves the data in
 * stubs/study-data.json and keeps purchases, orders, test states and ranks in memory. It also
 * answers GET <host>/adminImage/... with the files kept in stubs/adminImage/.
 */
package studyapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StudyApiServer {
    private static final String DEFAULT_HOST = "http://127.0.0.1:18765";
    private static final String DEFAULT_DATA = "stubs/study-data.json";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static StudyApiServer instance;

    private final int port;
    private final String host;
    private final String dataPath;
    private JsonObject data;
    private final List<JsonObject> purchases = new ArrayList<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, String[]> testStates = new HashMap<>();
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final List<Map<String, String>> log = new ArrayList<>();
    private int nextPurchaseId;

    private StudyApiServer(String host, int port, String dataPath) {
        this.host = host;
        this.port = port;
        this.dataPath = dataPath;
        reset();
    }

    public static synchronized StudyApiServer start() {
        if (instance != null) {
            return instance;
        }
        String host = System.getProperty("study.api.host", DEFAULT_HOST);
        int port = URI.create(host).getPort();
        if (port < 0) {
            port = 80;
        }
        StudyApiServer server = new StudyApiServer(host, port, System.getProperty("study.api.data", DEFAULT_DATA));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "study-api-stub");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            http.createContext("/study_api_u10/", server::serve);
            http.createContext("/adminImage/", server::serveFile);
            http.start();
        } catch (BindException e) {
            throw new IllegalStateException("Study API stub: address 127.0.0.1:" + port
                    + " already in use (another instance or class loader started it?)", e);
        } catch (IOException e) {
            throw new IllegalStateException("Study API stub: cannot start on port " + port, e);
        }
        instance = server;
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        StudyApiServer server = start();
        System.out.println("Study API stub listening on http://127.0.0.1:" + server.port() + "/study_api_u10/");
        Thread.currentThread().join();
    }

    public int port() {
        return port;
    }

    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
            data = JsonParser.parseString(text).getAsJsonObject();
            // video links in the data are paths on this server, so players fetch only from here
            for (String kind : new String[] {"videos", "events"}) {
                for (JsonObject item : list(kind)) {
                    item.addProperty("videoLink", host + str(item, "videoLink"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Study API stub: cannot read data file " + dataPath, e);
        }
        purchases.clear();
        for (JsonObject p : list("purchases")) {
            purchases.add(p.deepCopy());
        }
        orders.clear();
        testStates.clear();
        scores.clear();
        events.clear();
        log.clear();
        nextPurchaseId = 5000;
    }

    public synchronized List<Map<String, String>> requests(String tag) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> params : log) {
            if (tag.equals(params.get("tag"))) {
                result.add(new LinkedHashMap<>(params));
            }
        }
        return result;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            reply = GSON.toJson(handle(params));
        } catch (RuntimeException e) {
            reply = GSON.toJson(fail("Server error: " + e));
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * GET /adminImage/<path>: the file kept under stubs/adminImage/ (the PDFs the data names), or
     * 404 when it holds no such file.
     */
    private void serveFile(HttpExchange exchange) throws IOException {
        Path root = Paths.get(dataPath).resolveSibling("adminImage").toAbsolutePath().normalize();
        Path file = root.resolve(exchange.getRequestURI().getPath().substring("/adminImage/".length())).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private synchronized JsonObject handle(Map<String, String> p) {
        log.add(p);
        String tag = p.getOrDefault("tag", "");
        String userId = p.getOrDefault("userId", "");
        switch (tag) {
            case "login":
                return login(p.get("mobile"), p.get("password"));
            case "allCourses":
                return ok("courses", courses(userId, false, false));
            case "topCourses":
                return ok("courses", courses(userId, true, false));
            case "myCourses":
                return ok("courses", courses(userId, false, true));
            case "mySubject":
                return ok("subjects", pick(list("subjects"), "courseId", p.get("courseId"),
                        "id", "subjectName", "courseId"));
            case "myCourseVideo":
            case "allCourseVideo":
                return ok("videos", media("videos", p.get("subjectId"), userId, false,
                        "id", "videoName", "videoLink", "videoSourceType", "videoImg", "access"));
            case "myCoursePdf":
            case "allCoursePdf":
                return ok("pdfs", media("pdfs", p.get("subjectId"), userId, false,
                        "id", "pdfFile", "pdfTitle", "access"));
            case "freeCourseVideo":
                return ok("videos", media("videos", null, "", true,
                        "id", "videoName", "videoLink", "videoSourceType", "videoImg", "access"));
            case "freeCoursePdf":
                return ok("pdfs", media("pdfs", null, "", true, "id", "pdfFile", "pdfTitle", "access"));
            case "liveClass":
                return ok("events", withPurchase(list("events"), userId,
                        "id", "eventName", "courseId", "videoLink", "access", "videoSourceType", "eventImg"));
            case "banner":
                return ok("banners", withPurchase(list("banners"), userId, "bannerPic", "courseId"));
            case "courseInfo":
                return courseInfo(p.get("courseId"));
            case "getPlans":
                return ok("plans", plans(p.get("courseId")));
            case "testCourseList":
                return ok("courses", testCourses(userId));
            case "testList":
                return ok("tests", tests(userId, p.get("courseId")));
            case "onlineTest":
                return onlineTest(userId, p.get("testId"));
            case "saveTest":
                testState(userId, p.get("testId"))[1] = "1";
                return ok();
            case "deleteSavedTest":
                testStates.remove(userId + ":" + p.get("testId"));
                return ok();
            case "saveTestRank":
                return saveTestRank(userId, p.get("testId"), p.get("score"));
            case "testTopRank":
                return ok("ranks", ranks(p.get("testId")));
            case "checkoutInitiated":
                return checkoutInitiated(p);
            case "checkoutUpdate":
                return checkoutUpdate(p.get("orderId"), p.get("status"));
            case "checkoutCompleted":
                return checkoutCompleted(p);
            case "eventWatching":
                events.add(p);
                return ok();
            case "myComments":
                return ok("comments", new JsonArray());
            case "sendComment":
            case "deviceVerification":
                return ok();
            default:
                return fail("Unknown request");
        }
    }

    private JsonObject login(String mobile, String password) {
        for (JsonObject u : list("users")) {
            if (str(u, "mobile").equals(mobile) && str(u, "password").equals(password)) {
                JsonObject reply = ok();
                reply.add("user", copy(u, "id", "name", "email", "mobile", "image"));
                return reply;
            }
        }
        return fail("Invalid mobile number or password");
    }

    private JsonArray courses(String userId, boolean topOnly, boolean boughtOnly) {
        JsonArray result = new JsonArray();
        for (JsonObject c : list("courses")) {
            if (c.has("testSeries") && c.get("testSeries").getAsBoolean()) {
                continue;
            }
            String purchaseId = purchaseId(userId, str(c, "id"));
            boolean top = c.has("top") && c.get("top").getAsBoolean();
            if ((topOnly && !top) || (boughtOnly && purchaseId == null)) {
                continue;
            }
            JsonObject o = copy(c, "id", "courseName", "coursePrice", "courseImg");
            o.add("assignedId", purchaseId == null ? JsonNull.INSTANCE : GSON.toJsonTree(purchaseId));
            result.add(o);
        }
        return result;
    }

    private JsonArray media(String kind, String subjectId, String userId, boolean freeOnly, String... keys) {
        JsonObject subject = find("subjects", "id", subjectId);
        String bought = subject != null && purchaseId(userId, str(subject, "courseId")) != null ? "1" : "0";
        JsonArray result = new JsonArray();
        for (JsonObject m : list(kind)) {
            if (freeOnly ? "0".equals(str(m, "access")) : str(m, "subjectId").equals(subjectId)) {
                JsonObject o = copy(m, keys);
                o.addProperty("isPurchased", bought);
                result.add(o);
            }
        }
        return result;
    }

    private JsonArray withPurchase(List<JsonObject> items, String userId, String... keys) {
        JsonArray result = new JsonArray();
        for (JsonObject item : items) {
            JsonObject o = copy(item, keys);
            o.addProperty("isPurchased", isPurchased(userId, str(item, "courseId")));
            result.add(o);
        }
        return result;
    }

    private JsonObject courseInfo(String courseId) {
        JsonArray courses = new JsonArray();
        JsonObject course = find("courses", "id", courseId);
        if (course != null) {
            courses.add(copy(course, "courseName", "courseImg", "coursePrice"));
        }
        JsonObject reply = ok("courses", courses);
        reply.add("plans", plans(courseId));
        return reply;
    }

    private JsonArray plans(String courseId) {
        JsonObject course = find("courses", "id", courseId);
        return course != null && course.has("plans") ? course.getAsJsonArray("plans").deepCopy() : new JsonArray();
    }

    private JsonArray testCourses(String userId) {
        JsonArray result = new JsonArray();
        for (JsonObject c : list("courses")) {
            if (c.has("testSeries") && c.get("testSeries").getAsBoolean()) {
                JsonObject o = new JsonObject();
                o.addProperty("courseId", str(c, "id"));
                o.addProperty("courseName", str(c, "courseName"));
                o.addProperty("courseImg", str(c, "courseImg"));
                o.addProperty("isPurchased", isPurchased(userId, str(c, "id")));
                o.addProperty("access", c.has("access") ? str(c, "access") : "1");
                result.add(o);
            }
        }
        return result;
    }

    private JsonArray tests(String userId, String courseId) {
        JsonArray result = new JsonArray();
        for (JsonObject t : list("tests")) {
            if (!str(t, "courseId").equals(courseId)) {
                continue;
            }
            List<String> categories = categories(t);
            int[] counts = new int[categories.size()];
            JsonArray questions = t.getAsJsonArray("questions");
            for (JsonElement q : questions) {
                counts[categories.indexOf(str(q.getAsJsonObject(), "category"))]++;
            }
            StringBuilder questionsNo = new StringBuilder();
            for (int count : counts) {
                questionsNo.append(questionsNo.length() > 0 ? "," : "").append(count);
            }
            String[] state = testStates.getOrDefault(userId + ":" + str(t, "testId"), new String[] {"0", "0"});
            JsonObject o = copy(t, "testId", "testName", "testTime");
            o.addProperty("totalQuestion", String.valueOf(questions.size()));
            o.addProperty("participants", str(t, "participants"));
            o.addProperty("questionsNo", questionsNo.toString());
            o.addProperty("category", String.join(",", categories));
            o.addProperty("access", str(t, "access"));
            o.addProperty("isTestAttempt", state[0]);
            o.addProperty("isTestFinished", state[1]);
            o.addProperty("supportAdvance", str(t, "supportAdvance"));
            o.addProperty("isPurchased", isPurchased(userId, courseId));
            result.add(o);
        }
        return result;
    }

    private JsonObject onlineTest(String userId, String testId) {
        JsonObject test = find("tests", "testId", testId);
        if (test == null) {
            return fail("Test not found");
        }
        JsonArray result = new JsonArray();
        for (String category : categories(test)) {
            for (JsonElement e : test.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                if (str(q, "category").equals(category)) {
                    result.add(copy(q, "question", "optionA", "optionB", "optionC", "optionD", "optionE",
                            "questionImg", "optionAImg", "optionBImg", "optionCImg", "optionDImg", "optionEImg",
                            "answer", "solution", "solutionImg"));
                }
            }
        }
        testState(userId, testId)[0] = "1";
        return ok("questions", result);
    }

    private JsonObject saveTestRank(String userId, String testId, String score) {
        try {
            scores.computeIfAbsent(testId, k -> new LinkedHashMap<>()).put(userId, Integer.parseInt(score.trim()));
        } catch (RuntimeException e) {
            return fail("Invalid score");
        }
        return ok();
    }

    private JsonArray ranks(String testId) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(scores.getOrDefault(testId, Map.of()).entrySet());
        entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Integer> entry : entries) {
            JsonObject user = find("users", "id", entry.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("userId", entry.getKey());
            o.addProperty("name", user == null ? "" : str(user, "name"));
            o.addProperty("score", String.valueOf(entry.getValue()));
            result.add(o);
        }
        return result;
    }

    private JsonObject checkoutInitiated(Map<String, String> p) {
        String orderId = p.get("orderId");
        if (orderId == null || orderId.isEmpty()) {
            return fail("Missing orderId");
        }
        JsonObject order = new JsonObject();
        for (String key : Arrays.asList("orderId", "userId", "userName", "userEmail", "userMobile",
                "courseId", "courseName", "coursePrice", "amount", "status")) {
            order.addProperty(key, p.getOrDefault(key, ""));
        }
        order.addProperty("paid", "0");
        orders.put(orderId, order);
        return ok();
    }

    private JsonObject checkoutUpdate(String orderId, String status) {
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return fail("Unknown order");
        }
        order.addProperty("status", status == null ? "" : status);
        return ok();
    }

    private JsonObject checkoutCompleted(Map<String, String> p) {
        JsonObject order = p.get("orderId") == null ? null : orders.get(p.get("orderId"));
        if (order == null) {
            return fail("Unknown order");
        }
        String status = p.getOrDefault("status", "");
        order.addProperty("status", status);
        order.addProperty("payId", p.getOrDefault("payId", ""));
        order.addProperty("coursePackageId", p.getOrDefault("coursePackageId", ""));
        if ("success".equals(status)) {
            String userId = str(order, "userId");
            String courseId = str(order, "courseId");
            if (purchaseId(userId, courseId) == null) {
                JsonObject purchase = new JsonObject();
                purchase.addProperty("id", String.valueOf(++nextPurchaseId));
                purchase.addProperty("userId", userId);
                purchase.addProperty("courseId", courseId);
                purchases.add(purchase);
            }
            order.addProperty("paid", "1");
        }
        return ok();
    }

    private String[] testState(String userId, String testId) {
        return testStates.computeIfAbsent(userId + ":" + testId, k -> new String[] {"0", "0"});
    }

    private String purchaseId(String userId, String courseId) {
        for (JsonObject p : purchases) {
            if (str(p, "userId").equals(userId) && str(p, "courseId").equals(courseId)) {
                return str(p, "id");
            }
        }
        return null;
    }

    private String isPurchased(String userId, String courseId) {
        return purchaseId(userId, courseId) != null ? "1" : "0";
    }

    private static List<String> categories(JsonObject test) {
        List<String> result = new ArrayList<>();
        for (String c : str(test, "category").split(",")) {
            result.add(c.trim());
        }
        return result;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> result = new ArrayList<>();
        if (data.has(name)) {
            for (JsonElement e : data.getAsJsonArray(name)) {
                result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name)) {
            if (str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static JsonArray pick(List<JsonObject> items, String key, String value, String... keys) {
        JsonArray result = new JsonArray();
        for (JsonObject item : items) {
            if (str(item, key).equals(value)) {
                result.add(copy(item, keys));
            }
        }
        return result;
    }

    private static JsonObject copy(JsonObject source, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.addProperty(key, str(source, key));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        return o;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "0");
        o.addProperty("message", message);
        return o;
    }
}
